/*
 * Fetches search suggestions and full search results through one Retrofit service, built with a
 * Jackson converter in the constructor. requestList, fetchList and searchResults block and return
 * on the calling thread. searchAsync and fetchListAsync queue a LoadTask or ListLoadTask on a
 * single worker thread. mainHandler is package-visible so ListLoadTask can post its list back to
 * the main thread. flattenResults turns a SearchResult into one list with a header before each
 * non-empty group, and it records an analytics event.
 */
package app.posts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.api.ApiFactory;
import app.api.SearchService;
import app.util.ErrorLogger;
import app.util.EventTracker;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.SuggestionResponse;
import zalnovel.model.es.SearchItem;
import zalnovel.model.es.SearchResult;
import zalnovel.model.es.SearchSuggestion;
import zalnovel.model.es.SectionHeader;

public class SearchClient {

    /**
     * A single worker thread, so searches and suggestion fetches run one at a time in the order
     * they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final SearchService service;

    public SearchClient(Context context) {
        this.context = context;

        service = ApiFactory.create(SearchService.class, context, JacksonConverterFactory.create(JsonMapper.get()));
    }

    /**
     * Copies the suggestion array into a mutable ArrayList. Any non-success status becomes an
     * IOException carrying the code, for example "Status code = 500".
     */
    @WorkerThread
    public List<SearchSuggestion> requestList(@NonNull String query) throws IOException {
        Response<SuggestionResponse> response = service.fetchSuggestions(query).execute();
        if (response.isSuccessful()) {
            return new ArrayList<>(Arrays.asList(response.body().getItems()));
        } else {
            throw new IOException("Status code = " + response.code());
        }
    }

    /**
     * With no filter, only the query is sent and page is ignored. With a filter, the filtered
     * endpoint also receives the page. A non-success status or an IOException is logged and yields
     * null, so callers must handle null.
     */
    @Nullable
    @WorkerThread
    public SearchResult searchResults(@NonNull String query, int page, @Nullable String activityFilter) {
        try {
            Response<SearchResult> response;

            if (activityFilter == null) {
                response = service.search(query).execute();
            } else {
                response = service.search(activityFilter, page, query).execute();
            }

            if (response.isSuccessful()) {
                return response.body();
            } else {
                ErrorLogger.log("ElasticSearch response returned status code = " + response.code());
            }
        } catch (IOException ex) {
            ErrorLogger.log(ex);
        }

        return null;
    }

    /**
     * Sends one analytics event with the size of each result group. A JSONException from put is
     * logged, and the event is not sent.
     */
    private void trackSearch(@NonNull SearchResult results) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("Membros", results.getMembers().size());
            properties.put("Grupos", results.getGroups().size());
            properties.put("Arquivos", results.getFiles().size());
            properties.put("Atividades", results.getActivities().size());
            properties.put("Comentários", results.getComments().size());

            EventTracker.track(context, "Resultado da busca", properties);
        } catch (JSONException ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Logs the IOException from requestList and returns an empty list instead, so callers get a
     * list even when the request fails.
     */
    @WorkerThread
    public List<SearchSuggestion> fetchList(@NonNull String query) {
        try {
            return requestList(query);
        } catch (IOException ex) {
            ErrorLogger.log(ex);
            return new ArrayList<>(0);
        }
    }

    /**
     * The order is fixed: members, groups, activities, comments, then files, each preceded by its
     * header and left out when empty. For example, 2 members and 1 file give [MEMBER header, m1,
     * m2, FILE header, f1]. Null results give an empty list and no tracking event.
     */
    @NonNull
    public List<SearchItem> flattenResults(
            @Nullable SearchResult results) {
        List<SearchItem> merged = new ArrayList<>();

        if (results != null) {
            if (!results.getMembers().isEmpty()) {
                merged.add(new SectionHeader(SectionHeader.Type.MEMBER));
                merged.addAll(results.getMembers());
            }

            if (!results.getGroups().isEmpty()) {
                merged.add(new SectionHeader(SectionHeader.Type.GROUP));
                merged.addAll(results.getGroups());
            }

            if (!results.getActivities().isEmpty()) {
                merged.add(new SectionHeader(SectionHeader.Type.ACTIVITY));
                merged.addAll(results.getActivities());
            }

            if (!results.getComments().isEmpty()) {
                merged.add(new SectionHeader(SectionHeader.Type.COMMENT));
                merged.addAll(results.getComments());
            }

            if (!results.getFiles().isEmpty()) {
                merged.add(new SectionHeader(SectionHeader.Type.FILE));
                merged.addAll(results.getFiles());
            }

            trackSearch(results);
        }

        return merged;
    }

    public void searchAsync(@NonNull String query, int page, @Nullable String activityFilter, @NonNull SearchCallback callback) {
        executor.execute(new LoadTask(this, query, page, activityFilter, callback));
    }

    public void fetchListAsync(@NonNull String query, @NonNull ListCallback callback) {
        executor.execute(new ListLoadTask(this, query, callback));
    }

    /**
     * The request arguments are passed back together with the results, and results may be null.
     */
    public interface SearchCallback {
        void onResult(@NonNull String query, int page, @Nullable String activityFilter, @Nullable SearchResult results);
    }

    public interface ListCallback {
        @MainThread
        void onList(@NonNull String query, @NonNull List<SearchSuggestion> list);
    }


}

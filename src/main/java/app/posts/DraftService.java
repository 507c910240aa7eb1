/*
 * Keeps drafts in step with the server. submitDraft, called from PendingQueue's sync, chooses
 * deletion, creation or update from the draft's fields, and executeDraft removes the local copy
 * once the server accepts it. loadDrafts fetches a page of drafts on a shared cached thread pool.
 * For activity id 0 it merges local drafts into that page. It then sorts the list newest first and
 * posts it, or an error, to the listener on the main looper.
 */
package app.posts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.activeandroid.query.Select;

import okhttp3.ResponseBody;

import app.api.model.Page;
import app.api.DraftApi;
import app.api.ApiFactory;
import app.util.ErrorLogger;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.Draft;

public class DraftService {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Runs the call synchronously; any exception, including the null-response one, is logged and
     * yields false, and a non-2xx response also yields false and keeps the local draft.
     */
    private static boolean executeDraft(@NonNull Call<ResponseBody> call, @NonNull Draft draft) {
        try {
            Response<ResponseBody> response = call.execute();

            if (response == null) {
                throw new NullPointerException("Cant create draft");
            }

            if (response.isSuccessful()) {
                // On success the local row is removed and the server copy takes its place.
                draft.delete();
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return false;
    }

    public static void syncDraft(@NonNull Context context, @NonNull Draft draft) {
        new PendingQueue(context).enqueue(draft);
    }

    public static boolean submitDraft(@NonNull Context context, @NonNull Draft draft) {
        // An activity id of -1 routes to deleteDraft; otherwise a null remote id creates the draft
        // and any other remote id updates it.
        if (draft.getActivityId() == -1L) {
            return deleteDraft(context, draft);
        }

        if (draft.getRemoteId() == null) {
            return createDraft(context, draft);
        }

        return updateDraft(context, draft);
    }

    private static boolean createDraft(@NonNull Context context, @NonNull Draft draft) {
        DraftApi api = ApiFactory.create(DraftApi.class, context, JacksonConverterFactory.create(JsonMapper.get()));
        return executeDraft(api.createDraft(draft), draft);
    }

    private static boolean updateDraft(@NonNull Context context, @NonNull Draft draft) {
        DraftApi api = ApiFactory.create(DraftApi.class, context, JacksonConverterFactory.create(JsonMapper.get()));
        return executeDraft(api.updateDraft(draft.getRemoteId(), draft), draft);
    }

    public static void loadDrafts(@NonNull Context context, int activityId, @NonNull DraftListener listener) {
        executor.execute(() -> {
            try {
                DraftApi api = ApiFactory.create(DraftApi.class, context, JacksonConverterFactory.create(JsonMapper.get()));

                Response<Page<Draft>> response = api.getDrafts(activityId).execute();

                if (response == null) {
                    throw new NullPointerException("Null response");
                }

                if (!response.isSuccessful()) {
                    throw new IOException("statuscode != 200");
                }

                List<Draft> drafts = new ArrayList<>();

                Page<Draft> page = response.body();

                // a local draft replaces the server copy unless the server copy is newer

                if (activityId == 0) {
                    // Local drafts are merged only when activity id 0 was requested, and only
                    // those with activity id 0.
                    List<Draft> localDrafts = new Select().from(Draft.class).where("activity_id = 0").execute();

                    Iterator<Draft> iterator = localDrafts.iterator();
                    while (iterator.hasNext()) {
                        Draft draft = iterator.next();
                        // indexOf relies on Draft's equals to pair a local draft with its server
                        // copy; -1 means there is no server copy.
                        int pos = page.getItems().indexOf(draft);
                        if (pos > -1) {
                            // Example: with the server copy at time 5 and the local one at time 3,
                            // the local row is deleted and dropped; with the local one at time 7
                            // the server copy is removed instead. Equal times keep the local
                            // draft, since after is strict.
                            if (page.getItems().get(pos).getUpdatedAt().after(draft.getUpdatedAt())) {
                                draft.delete();
                                iterator.remove();
                            } else {
                                page.getItems().remove(pos);
                            }
                        }
                    }

                    drafts.addAll(localDrafts);
                }

                drafts.addAll(page.getItems());

                // Sorts descending by updatedAt, e.g. times 3, 9, 5 become 9, 5, 3.
                Collections.sort(drafts, (draft1, draft2) -> draft2.getUpdatedAt().compareTo(draft1.getUpdatedAt()));
                // totalCount is the server page's count, not the size of the merged list.
                new Handler(Looper.getMainLooper()).post(() -> listener.onLoaded(drafts, activityId, page.getCount()));
            } catch (Exception e) {
                ErrorLogger.log(e);
                // Any failure, including a non-2xx status turned into IOException, reaches onError
                // with the requested activity id.
                new Handler(Looper.getMainLooper()).post(() -> listener.onError(activityId));
            }
        });
    }

    public static Draft findDraftByActivity(long activityId) {
        // Returns the first matching row, or null when none exists.
        return new Select().from(Draft.class).where("activity_id = ?", activityId).executeSingle();
    }

    public static boolean deleteDraft(@NonNull Context context, @NonNull Draft draft) {
        // With no remote id there is nothing to delete on the server, so only the local row is
        // removed.
        if (draft.getRemoteId() == null) {
            draft.delete();
            return true;
        }

        try {
            Response<ResponseBody> response = ApiFactory.create(DraftApi.class, context).delete(draft.getRemoteId()).execute();

            if (response == null) {
                return false;
            }

            int status = response.code();
            // 404 counts as success too: a draft already absent on the server is still deleted
            // locally.
            if (status != 204 && status != 404) {
                return false;
            }

            draft.delete();
            return true;
        } catch (Exception e) {
            // Exceptions return false without logging, leaving the local draft in place.
            return false;
        }
    }

    public interface DraftListener {
        void onLoaded(@NonNull List<Draft> drafts, int activityId, int totalCount);
        void onError(int activityId);
    }
}

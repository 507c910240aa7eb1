/*
 * Retrofit calls for search: suggestions for a query, and full searches that are either plain or
 * filtered and paged.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import zalnovel.model.SuggestionResponse;
import zalnovel.model.es.SearchResult;

public interface SearchService {

    /**
     * Suggestions for the text q.
     */
    @GET("search/suggestions")
    Call<SuggestionResponse> fetchSuggestions(@Query("q") String query);

    /**
     * Only q is sent, with no filter or page.
     */
    @GET("search")
    Call<SearchResult> search(@Query("q") String query);

    // activityFilter narrows the activities found; page counts from the caller's first page
    @GET("search")
    Call<SearchResult> search(@Query("activity") String activityFilter, @Query("page") int page, @Query("q") String query);
}

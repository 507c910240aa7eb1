/*
 * Declares the Retrofit endpoint that loads one page of an activity's history entries, starting at
 * the given offset.
 */
package app.api;

import app.api.model.ActivityEntry;
import app.api.model.Page;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ActivityHistoryService {

    @GET("activities/{postId}/history")
    Call<Page<ActivityEntry>> getActivityHistory(@Path(value = "postId") int postId, @Query("offset") int offset);

}

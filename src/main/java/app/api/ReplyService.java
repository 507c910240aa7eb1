/*
 * Reads an activity's replies ten at a time; offset skips earlier replies, so the third page
 * starts at offset 20.
 */
package app.api;

import app.api.model.Page;
import app.api.model.ReplyEntry;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ReplyService {

    // Page size is fixed at 10. A null query sends no filter
    @GET("activities/{postId}/comments?limit=10")
    Call<Page<ReplyEntry>> getReplies(@Path("postId") int postId, @Query("offset") int offset, @Query("q") CharSequence query);
}

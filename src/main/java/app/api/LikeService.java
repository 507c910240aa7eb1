/*
 * One Retrofit call that likes an activity as the caller.
 */
package app.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LikeService {

    // The reply carries "like_id"; 409 means the post was already liked
    @POST("activities/{postId}/likes")
    Call<JsonObject> like(@Path("postId") int postId);
}

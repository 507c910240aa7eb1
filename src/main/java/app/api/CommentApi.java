/*
 * Retrofit calls for the comments of an activity: create, edit, delete and like, each addressed by
 * post id and comment id.
 */
package app.api;

import com.google.gson.JsonObject;

import app.api.model.CommentBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import zalnovel.model.Comment;

public interface CommentApi {

    // The reply's "self" ends with the id of the new like
    @POST("activities/{postId}/comments/{commentId}/likes")
    Call<JsonObject> likeComment(@Path("postId") int postId, @Path("commentId") int commentId);

    /**
     * The reply is read as the saved Comment.
     */
    @POST("activities/{postId}/comments")
    Call<Comment> createComment(@Path("postId") int postId, @Body CommentBody body);

    /**
     * PATCH sends only the text that CommentBody holds.
     */
    @PATCH("activities/{postId}/comments/{commentId}")
    Call<Comment> updateComment(@Path("postId") int postId, @Path("commentId") int commentId, @Body CommentBody body);

    @DELETE("activities/{postId}/comments/{commentId}")
    Call<ResponseBody> deleteComment(@Path("postId") int postId, @Path("commentId") int commentId);
}

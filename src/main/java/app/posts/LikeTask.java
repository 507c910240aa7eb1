/*
 * Sends a like for a post with a blocking call and reports either the new like id or a failure
 * through LikeResultHandler.
 */
package app.posts;

import android.content.Context;

import com.google.gson.JsonObject;

import app.api.ApiFactory;
import app.api.LikeService;
import app.util.ErrorLogger;

import retrofit2.Response;

import zalnovel.callback.LikeResultHandler;
import zalnovel.model.Post;

class LikeTask implements Runnable {
    final Context context;
    final Post post;

    LikeTask(Context context, Post post) {
        this.context = context;
        this.post = post;
    }

    @Override
    public void run() {
        // The status stays -1 for onLikeFailed when the request throws before any response
        // arrives.
        int status = -1;
        try {
            Response<JsonObject> response = ApiFactory.create(LikeService.class, context).like(post.getRemoteId()).execute();
            status = response.code();
            if (response.isSuccessful()) {
                JsonObject json = response.body();
                // A successful response without like_id falls through to onLikeFailed, which then
                // receives the success status code.
                if (json.has("like_id")) {
                    LikeResultHandler.onLiked(context, post.getRemoteId(), json.get("like_id").getAsInt());
                    return;
                }
            } else if (status == 409 || status == 404) {
                LikeResultHandler.onLiked(context, post.getRemoteId(), -1);
                return;
            }
        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
        LikeResultHandler.onLikeFailed(context, post.getRemoteId(), status);
    }
}

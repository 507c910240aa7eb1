/*
 * Sends a like for a comment, addressed by its post's remote id and its own, and reports through
 * CommentService. A 2xx reply goes to notifyLiked with the comment and the given Like, any other
 * status goes to notifyLikeError with that status, and -1 is sent when no reply came.
 */
package app.posts;

import android.content.Context;

import com.google.gson.JsonObject;

import app.api.ApiFactory;
import app.api.CommentApi;
import app.util.ErrorLogger;

import java.io.IOException;

import retrofit2.Response;

import zalnovel.model.Comment;
import zalnovel.model.Like;

/**
 * Likes a comment on the server. A 409 (already liked) is reported as an error with that code.
 */
class LikeCommentTask implements Runnable {
    final Context context;
    final Comment comment;
    final Like like;
    final CommentService.CommentLikeListener listener;

    LikeCommentTask(Context context, Comment comment, Like like, CommentService.CommentLikeListener listener) {
        this.context = context;
        this.comment = comment;
        this.like = like;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // This call blocks on execute, so the task must run on a worker thread. The JSON body
            // is never read; only the status matters.
            Response<JsonObject> response = ApiFactory.create(CommentApi.class, context).likeComment(comment.getPost().getRemoteId(), comment.getRemoteId()).execute();
            if (response.isSuccessful()) {
                CommentService.notifyLiked(comment, like, listener);
            } else {
                // A 409 arrives here in the same way as any other non-2xx status.
                CommentService.notifyLikeError(response.code(), listener);
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            CommentService.notifyLikeError(-1, listener);
        }
    }
}

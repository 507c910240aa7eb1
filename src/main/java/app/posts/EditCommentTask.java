/*
 * Sends one comment's current text to the server through updateComment, addressed by the post's
 * and the comment's remote ids, and reports the outcome through CommentService. A 2xx reply goes
 * to notifyCommentSaved, any other status goes to notifyCommentError with that status, and a
 * failure with no reply sends -1.
 */
package app.posts;

import android.content.Context;

import app.api.ApiFactory;
import app.api.CommentApi;
import app.api.model.CommentBody;
import app.util.ErrorLogger;
import app.util.JsonMapper;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.Comment;
import zalnovel.model.Post;

/**
 * Sends a comment's new text. A comment kept locally is saved with it once the server took it.
 */
class EditCommentTask implements Runnable {
    final Context context;
    final Comment comment;
    final Post post;
    final CommentService.CommentSaveListener listener;

    EditCommentTask(Context context, Comment comment, Post post, CommentService.CommentSaveListener listener) {
        this.context = context;
        this.comment = comment;
        this.post = post;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // execute() blocks, so this task must run on a worker thread. The Jackson converter
            // lets the reply body map to Comment.
            Response<Comment> response = ApiFactory.create(CommentApi.class, context, JacksonConverterFactory.create(JsonMapper.get()))
                    .updateComment(post.getRemoteId(), comment.getRemoteId(), new CommentBody(comment.getText())).execute();
            if (response.isSuccessful()) {
                // A null local id means the comment has no row, so save runs only for a row that
                // already exists and never creates a new one.
                if (comment.getId() != null) comment.save();
                CommentService.notifyCommentSaved(comment, listener);
            } else {
                CommentService.notifyCommentError(response.code(), listener);
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            // -1 marks that no reply came at all, which keeps it apart from any real HTTP status.
            CommentService.notifyCommentError(-1, listener);
        }
    }
}

/*
 * Records the outcome of sending one local Comment: success copies the server's remote id onto it
 * and saves the row, while failure sets a flag that callers read through hasFailed and logs the
 * status code.
 */
package zalnovel.callback;

import android.content.Context;

import app.util.ErrorLogger;

import zalnovel.model.Comment;

/**
 * How sending a queued comment went: the server's id goes on the local row; a failure keeps it
 * queued.
 */
public class CommentSendCallback {

    private final Comment comment;
    private boolean failed;

    public CommentSendCallback(Comment comment, Context context) {
        this.comment = comment;
    }

    public void onSuccess(Comment sent) {
        comment.setRemoteId(sent.getRemoteId());
        comment.save();
    }

    public void onFailure(int code) {
        failed = true;
        ErrorLogger.log("Comment not sent, status " + code);
    }

    public boolean hasFailed() {
        return failed;
    }
}

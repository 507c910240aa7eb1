package zalnovel.callback;

import android.content.Context;

import app.util.ErrorLogger;

import zalnovel.model.Comment;

/**
 * Hears how sending one queued comment went: the server's id is kept on the local row, and a
 * failure is remembered so the queue keeps the comment for a retry.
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

package app.posts;

import zalnovel.model.Comment;

/**
 * Hands the comment and the like id read from the reply (-1 after a 409) to the listener.
 */
class CommentPostedTask implements Runnable {
    final CommentService.CommentLikeListener listener;
    final Comment comment;
    final int code;

    CommentPostedTask(CommentService.CommentLikeListener listener, Comment comment, int code) {
        this.listener = listener;
        this.comment = comment;
        this.code = code;
    }

    @Override
    public void run() {
        listener.onPosted(comment, code);
    }
}

/*
 * Bundles a like listener with a comment and a like id so the onPosted report can be handed to
 * another thread as a Runnable; run forwards both values unchanged.
 */
package app.posts;

import zalnovel.model.Comment;

/**
 * Hands the comment and the like id read from the reply (-1 after a 409) to the listener.
 */
class CommentPostedTask implements Runnable {
    final CommentService.CommentLikeListener listener;
    final Comment comment;
    final int likeId;

    CommentPostedTask(CommentService.CommentLikeListener listener, Comment comment, int likeId) {
        this.listener = listener;
        this.comment = comment;
        this.likeId = likeId;
    }

    @Override
    public void run() {
        listener.onPosted(comment, likeId);
    }
}

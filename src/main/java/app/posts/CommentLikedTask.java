/*
 * Runnable that carries a comment and its new like, both fixed at construction, to onLiked
 * whenever and on whatever thread it runs.
 */
package app.posts;

import zalnovel.model.Comment;
import zalnovel.model.Like;

/**
 * Hands a liked comment and its like to the listener.
 */
class CommentLikedTask implements Runnable {
    final CommentService.CommentLikeListener listener;
    final Comment comment;
    final Like like;

    CommentLikedTask(CommentService.CommentLikeListener listener, Comment comment, Like like) {
        this.listener = listener;
        this.comment = comment;
        this.like = like;
    }

    @Override
    public void run() {
        listener.onLiked(comment, like);
    }
}

/*
 * Binds a save listener to a comment so the success report can be handed to another thread as a
 * Runnable; run forwards only the comment.
 */
package app.posts;

import zalnovel.model.Comment;

/**
 * Reports a comment the server took.
 */
class CommentSavedTask implements Runnable {
    final CommentService.CommentSaveListener listener;
    final Comment comment;

    CommentSavedTask(CommentService.CommentSaveListener listener, Comment comment) {
        this.listener = listener;
        this.comment = comment;
    }

    @Override
    public void run() {
        listener.onSuccess(comment);
    }
}

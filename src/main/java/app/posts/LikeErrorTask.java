/*
 * Holds the listener and the code so that onError can run later, on whichever thread the task is
 * posted to.
 */
package app.posts;

/**
 * Reports a failed comment like with its code (-1 for a network failure).
 */
class LikeErrorTask implements Runnable {
    final CommentService.CommentLikeListener listener;
    final int code;

    LikeErrorTask(CommentService.CommentLikeListener listener, int code) {
        this.listener = listener;
        this.code = code;
    }

    @Override
    public void run() {
        listener.onError(code);
    }
}

/*
 * Runnable that delivers a comment save error to its listener when run, with the listener and code
 * fixed at construction.
 */
package app.posts;

/**
 * Reports a comment save that failed, with the HTTP code or -1.
 */
class CommentErrorTask implements Runnable {
    final CommentService.CommentSaveListener listener;
    final int code;

    CommentErrorTask(CommentService.CommentSaveListener listener, int code) {
        this.listener = listener;
        this.code = code;
    }

    @Override
    public void run() {
        listener.onError(code);
    }
}

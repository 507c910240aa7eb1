/*
 * Holds the load listener so that its onError can be posted to another thread as a Runnable.
 */
package app.posts;

/**
 * Ends a reply load that brought nothing back: the listener hears onError.
 */
class RepliesDoneTask implements Runnable {
    final CommentService.CommentLoadListener listener;

    RepliesDoneTask(CommentService.CommentLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onError();
    }
}

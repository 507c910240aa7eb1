/*
 * A Runnable that reports a failed reply load by calling the listener's onRepliesFailed when run.
 */
package app.posts;

class CompleteTask implements Runnable {
    final PostRepository.ReplyListener callback;

    CompleteTask(PostRepository.ReplyListener listener) {
        callback = listener;
    }

    @Override
    public void run() {
        callback.onRepliesFailed();
    }
}

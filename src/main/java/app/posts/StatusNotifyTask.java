package app.posts;

/**
 * Runnable that passes a status code to a post listener.
 */
class StatusNotifyTask implements Runnable {
    final PostRepository.PostListener callback;
    final int code;

    StatusNotifyTask(PostRepository.PostListener listener, int i) {
        callback = listener;
        code = i;
    }

    @Override
    public void run() {
        callback.onStatus(code);
    }
}

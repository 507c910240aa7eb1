/*
 * A Runnable that passes a status code to a PostListener's onStatus when run.
 */
package app.posts;

class StatusNotifyTask implements Runnable {
    final PostRepository.PostListener callback;
    final int code;

    StatusNotifyTask(PostRepository.PostListener listener, int code) {
        callback = listener;
        this.code = code;
    }

    @Override
    public void run() {
        callback.onStatus(code);
    }
}

/*
 * Runnable that only calls the callback's onEmpty, telling it no items were loaded.
 */
package app.posts;

class NotifyTask implements Runnable {
    final PostDispatcher owner;
    final PostDispatcher.LoadCallback callback;

    NotifyTask(PostDispatcher owner, PostDispatcher.LoadCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public void run() {
        this.callback.onEmpty();
    }
}

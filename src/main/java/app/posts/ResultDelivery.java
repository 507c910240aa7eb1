package app.posts;

import java.util.List;

/**
 * Passes the loaded list and its position straight to onLoaded on whichever thread runs this.
 */
class ResultDelivery implements Runnable {
    final PostDispatcher owner;
    final PostDispatcher.LoadCallback callback;
    final List items;
    final int position;

    ResultDelivery(PostDispatcher owner, PostDispatcher.LoadCallback callback, List items, int position) {
        this.owner = owner;
        this.callback = callback;
        this.items = items;
        this.position = position;
    }

    public void run() {
        this.callback.onLoaded(items, position);
    }
}

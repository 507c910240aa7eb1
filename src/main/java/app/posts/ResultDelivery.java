package app.posts;

import java.util.List;

/**
 * Passes the loaded list and its offset straight to onLoaded on whichever thread runs this.
 */
class ResultDelivery implements Runnable {
    final PostDispatcher owner;
    final PostDispatcher.LoadCallback callback;
    final List items;
    final int offset;

    ResultDelivery(PostDispatcher owner, PostDispatcher.LoadCallback callback, List items, int offset) {
        this.owner = owner;
        this.callback = callback;
        this.items = items;
        this.offset = offset;
    }

    public void run() {
        this.callback.onLoaded(items, offset);
    }
}

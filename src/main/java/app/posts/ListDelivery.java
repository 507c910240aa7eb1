/*
 * Runnable that hands the owning ListLoadTask's query and the loaded items to the callback's
 * onList.
 */
package app.posts;

import java.util.List;

class ListDelivery implements Runnable {
    final ListLoadTask owner;
    final List items;

    ListDelivery(ListLoadTask owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    public void run() {
        this.owner.callback.onList(this.owner.query, this.items);
    }
}

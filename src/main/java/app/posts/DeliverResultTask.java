/*
 * Posted by LoadTask; it sends the owning task's query, page and filter, with the search result,
 * to the search callback.
 */
package app.posts;

import zalnovel.model.es.SearchResult;

class DeliverResultTask implements Runnable {
    final LoadTask owner;
    final SearchResult item;

    DeliverResultTask(LoadTask owner, SearchResult item) {
        this.owner = owner;
        this.item = item;
    }

    public void run() {
        this.owner.callback.onResult(this.owner.query, this.owner.page, this.owner.filter, this.item);
    }
}

/*
 * Runs one search on a worker thread through owner.searchResults, then posts a DeliverResultTask
 * to owner.mainHandler, which reads this task's query, page and filter back.
 */
package app.posts;

import zalnovel.model.es.SearchResult;

class LoadTask implements Runnable {
    final SearchClient owner;
    final SearchClient.SearchCallback callback;
    final String query;
    final int page;
    final String filter;
    LoadTask(SearchClient owner, String query, int page, String filter, SearchClient.SearchCallback callback) {
        this.owner = owner;
        this.query = query;
        this.page = page;
        this.filter = filter;
        this.callback = callback;
    }

    public void run() {
        SearchResult item = owner.searchResults(query, page, filter);
        owner.mainHandler.post(new DeliverResultTask(this, item));
    }
}

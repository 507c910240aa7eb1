/*
 * Worker-thread step of SearchClient.fetchListAsync. It fetches suggestions for the query and
 * posts a ListDelivery carrying the list to the client's main-thread handler.
 */
package app.posts;

import java.util.List;

import zalnovel.model.es.SearchSuggestion;

class ListLoadTask implements Runnable {
    final SearchClient client;
    final String query;
    final SearchClient.ListCallback callback;

    ListLoadTask(SearchClient client, String query, SearchClient.ListCallback callback) {
        this.client = client;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public void run() {
        // fetchList logs a failed request and returns an empty list, so a ListDelivery is posted
        // even when the request fails.
        List<SearchSuggestion> items = client.fetchList(query);
        client.mainHandler.post(new ListDelivery(this, items));
    }
}

/*
 * A Runnable that hands a loaded history page to a HistoryCallback along with the offset it was
 * requested at. ErrorTask reports failures for the same offsets.
 */
package app.posts;

import app.api.model.Page;

class ResultTask implements Runnable {
    final ActivityHistoryLoader.HistoryCallback callback;
    final int offset;
    final Page page;

    ResultTask(ActivityHistoryLoader.HistoryCallback historyCallback, int offset, Page page) {
        callback = historyCallback;
        this.offset = offset;
        this.page = page;
    }

    @Override
    public void run() {
        callback.onHistoryLoaded(offset, page);
    }
}

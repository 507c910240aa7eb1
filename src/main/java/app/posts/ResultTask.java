package app.posts;

import app.api.model.Page;

/**
 * Runnable that hands a loaded history page and its code to the callback.
 */
class ResultTask implements Runnable {
    final ActivityHistoryLoader.HistoryCallback callback;
    final int code;
    final Page item;

    ResultTask(ActivityHistoryLoader.HistoryCallback historyCallback, int i, Page page) {
        callback = historyCallback;
        code = i;
        item = page;
    }

    @Override
    public void run() {
        callback.onHistoryLoaded(code, item);
    }
}

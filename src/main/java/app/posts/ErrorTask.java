/*
 * A Runnable that reports a failed history page to a HistoryCallback and passes back the requested
 * offset, so the caller can tell which page failed.
 */
package app.posts;

class ErrorTask implements Runnable {
    final ActivityHistoryLoader.HistoryCallback callback;
    final int offset;

    ErrorTask(ActivityHistoryLoader.HistoryCallback historyCallback, int offset) {
        callback = historyCallback;
        this.offset = offset;
    }

    @Override
    public void run() {
        callback.onHistoryFailed(offset);
    }
}

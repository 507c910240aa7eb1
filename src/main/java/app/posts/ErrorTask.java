package app.posts;

/**
 * Runnable that reports a failed history load with its code.
 */
class ErrorTask implements Runnable {
    final ActivityHistoryLoader.HistoryCallback callback;
    final int code;

    ErrorTask(ActivityHistoryLoader.HistoryCallback historyCallback, int i) {
        callback = historyCallback;
        code = i;
    }

    @Override
    public void run() {
        callback.onHistoryFailed(code);
    }
}

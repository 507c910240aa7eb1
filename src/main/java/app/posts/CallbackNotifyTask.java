package app.posts;

import zalnovel.model.Poll;
import zalnovel.model.PollOption;

/**
 * Posted to the main looper, so the vote result callback runs on the UI thread rather than the
 * executor thread.
 */
class CallbackNotifyTask implements Runnable {
    final PostDispatcher dispatcher;
    final PostDispatcher.ResultCallback callback;
    final boolean success;
    final Poll post;
    final PollOption settings;

    CallbackNotifyTask(PostDispatcher postdispatcher, PostDispatcher.ResultCallback resultcallback, boolean flag, Poll q, PollOption s) {
        dispatcher = postdispatcher;
        callback = resultcallback;
        success = flag;
        post = q;
        settings = s;
    }

    @Override
    public void run() {
        callback.onResult(success, post, settings);
    }
}

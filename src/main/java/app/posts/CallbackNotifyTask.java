/*
 * Carries a vote outcome to a ResultCallback. PostDispatcher.notifyResult posts it to the
 * main-thread handler, so onResult runs there with the success flag, poll and option captured when
 * the task was built.
 */
package app.posts;

import zalnovel.model.Poll;
import zalnovel.model.PollOption;

class CallbackNotifyTask implements Runnable {
    final PostDispatcher dispatcher;
    final PostDispatcher.ResultCallback callback;
    final boolean success;
    final Poll poll;
    final PollOption option;

    CallbackNotifyTask(PostDispatcher dispatcher, PostDispatcher.ResultCallback callback, boolean success, Poll poll, PollOption option) {
        this.dispatcher = dispatcher;
        this.callback = callback;
        this.success = success;
        this.poll = poll;
        this.option = option;
    }

    @Override
    public void run() {
        callback.onResult(success, poll, option);
    }
}

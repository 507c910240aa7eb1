package app.posts;

import android.content.Context;

import com.google.gson.JsonObject;

import app.api.ApiFactory;
import app.api.PollService;
import app.util.ErrorLogger;

import java.io.IOException;

import zalnovel.model.Poll;
import zalnovel.model.PollOption;

/**
 * Worker task that submits one poll vote and reports the outcome through the dispatcher.
 */
class PostSendTask implements Runnable {
    final PollOption option;
    final Context context;
    final Poll poll;
    final PostDispatcher.ResultCallback callback;
    final PostDispatcher dispatcher;

    PostSendTask(PostDispatcher postdispatcher, PollOption pollOption, Context context, Poll poll, PostDispatcher.ResultCallback resultcallback) {
        dispatcher = postdispatcher;
        option = pollOption;
        this.context = context;
        this.poll = poll;
        callback = resultcallback;
    }

    @Override
    public void run() {
        boolean flag = true;
        try {
            JsonObject body = new JsonObject();
            body.addProperty("option", option.getOptionId());
            // Runs synchronously on the dispatcher's executor thread. Only the status code is
            // used; the response body is never read.
            int i = ApiFactory.create(PollService.class, context).votePoll(poll.getPollId(), body).execute().code();
            // Already voted or conflicting votes still count as done
            if (i != 201 && i != 202 && i != 200 && i != 204 && i != 412 && i != 409)
                flag = false;
            dispatcher.notifyResult(flag, poll, option, callback);
            return;
        } catch (IOException ioexception) {
            ErrorLogger.log(ioexception);
        }
        // Reached only after an IOException, so a network failure still produces a failure
        // callback.
        dispatcher.notifyResult(false, poll, option, callback);
    }
}

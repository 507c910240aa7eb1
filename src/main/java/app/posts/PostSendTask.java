/*
 * Casts a vote for one poll option with a blocking request. It reports success or failure through
 * PostDispatcher.notifyResult, which posts the result to the main thread.
 */
package app.posts;

import android.content.Context;

import com.google.gson.JsonObject;

import app.api.ApiFactory;
import app.api.PollService;
import app.util.ErrorLogger;

import java.io.IOException;

import zalnovel.model.Poll;
import zalnovel.model.PollOption;

class PostSendTask implements Runnable {
    final PollOption option;
    final Context context;
    final Poll poll;
    final PostDispatcher.ResultCallback callback;
    final PostDispatcher dispatcher;

    PostSendTask(PostDispatcher dispatcher, PollOption pollOption, Context context, Poll poll, PostDispatcher.ResultCallback callback) {
        this.dispatcher = dispatcher;
        option = pollOption;
        this.context = context;
        this.poll = poll;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean success = true;
        try {
            // The request body is a JSON object with the option id under the "option" key.
            JsonObject body = new JsonObject();
            body.addProperty("option", option.getOptionId());
            // Only the status code is read, and the response body is ignored.
            int status = ApiFactory.create(PollService.class, context).votePoll(poll.getPollId(), body).execute().code();
            // Already voted or conflicting votes still count as done
            if (status != 201 && status != 202 && status != 200 && status != 204 && status != 412 && status != 409)
                success = false;
            dispatcher.notifyResult(success, poll, option, callback);
            return;
        } catch (IOException e) {
            ErrorLogger.log(e);
        }
        dispatcher.notifyResult(false, poll, option, callback);
    }
}

/*
 * Fetches one page of a group's polls through getGroupPolls with groupId and offset. Success
 * copies the polls array into a mutable ArrayList and passes it to notifyLoaded with that offset.
 * An HTTP error and an IOException both end in notifyEmpty, so to the callback a failure looks
 * like an empty result.
 */
package app.posts;

import android.content.Context;

import app.api.ApiFactory;
import app.api.PollService;
import app.util.ErrorLogger;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.model.PollResponse;

/**
 * Loads a group's polls from the given offset on a worker thread and reports the outcome
 * through PostDispatcher.
 */
class LoadRangeTask implements Runnable {
    final PostDispatcher dispatcher;
    final PostDispatcher.LoadCallback callback;
    final Context context;
    final int groupId;
    /**
     * Sent as the request's offset and passed unchanged to notifyLoaded.
     */
    final int offset;

    LoadRangeTask(PostDispatcher dispatcher, Context context, int groupId, int offset, PostDispatcher.LoadCallback callback) {
        this.dispatcher = dispatcher;
        this.context = context;
        this.groupId = groupId;
        this.offset = offset;
        this.callback = callback;
    }

    public void run() {
        try {
            Response<PollResponse> response = ApiFactory.create(PollService.class, context, JacksonConverterFactory.create(JsonMapper.get())).getGroupPolls(groupId, offset).execute();
            if( response.isSuccessful() ) {
                // Arrays.asList gives a fixed-size list; the ArrayList copy can be changed by
                // receivers.
                ArrayList results = new ArrayList<>(Arrays.asList(response.body().getPolls()));
                this.dispatcher.notifyLoaded(results, offset, callback);
            } else {
                this.dispatcher.notifyEmpty(callback);
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            this.dispatcher.notifyEmpty(callback);
        }
    }
}

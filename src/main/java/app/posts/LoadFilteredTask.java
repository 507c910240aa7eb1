/*
 * On success the polls array is copied into a mutable ArrayList and passed to notifyLoaded with
 * the request's offset. A non-2xx status and an IOException both go to notifyEmpty, so the
 * callback receives no error code.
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
 * Loads the user's polls, current or expired, for one page on a worker thread and reports the
 * outcome through PostDispatcher.
 */
class LoadFilteredTask implements Runnable {
    final PostDispatcher dispatcher;
    final PostDispatcher.LoadCallback callback;
    final Context context;
    /**
     * Passed to getUserPolls to choose expired rather than current polls.
     */
    final boolean expired;
    final int offset;

    LoadFilteredTask(PostDispatcher dispatcher, Context context, boolean expired, int offset, PostDispatcher.LoadCallback callback) {
        this.dispatcher = dispatcher;
        this.context = context;
        this.expired = expired;
        this.offset = offset;
        this.callback = callback;
    }

    public void run() {
        try {
            Response<PollResponse> response = ApiFactory.create(PollService.class, context, JacksonConverterFactory.create(JsonMapper.get())).getUserPolls(expired, offset).execute();
            if( response.isSuccessful() ) {
                // Arrays.asList is fixed-size, so the ArrayList copy lets receivers add or remove
                // items.
                ArrayList results = new ArrayList<>(Arrays.asList(response.body().getPolls()));
                this.dispatcher.notifyLoaded(results, offset, callback);
            } else {
                this.dispatcher.notifyEmpty(callback);
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            // The IOException is logged, then reported as empty just like an HTTP error.
            this.dispatcher.notifyEmpty(callback);
        }
    }
}

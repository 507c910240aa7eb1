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
 * Loads the user's polls, optionally pinned only, for one page on a worker thread and reports the
 * outcome through PostDispatcher.
 */
class LoadFilteredTask implements Runnable {
    final PostDispatcher store;
    final PostDispatcher.LoadCallback callback;
    final Context context;
    final boolean pinnedOnly;
    final int page;

    LoadFilteredTask(PostDispatcher store, Context context, boolean pinnedOnly, int page, PostDispatcher.LoadCallback callback) {
        this.store = store;
        this.context = context;
        this.pinnedOnly = pinnedOnly;
        this.page = page;
        this.callback = callback;
    }

    /**
     * A non-2xx reply and a network failure both end in notifyEmpty, so the callback sees an empty
     * result rather than an error.
     */
    public void run() {
        try {
            Response<PollResponse> response = ApiFactory.create(PollService.class, context, JacksonConverterFactory.create(JsonMapper.get())).getUserPolls(pinnedOnly, page).execute();
            if( response.isSuccessful() ) {
                // Copied because Arrays.asList returns a fixed-size list.
                ArrayList results = new ArrayList<>(Arrays.asList(response.body().getPolls()));
                this.store.notifyLoaded(results, page, callback);
            } else {
                this.store.notifyEmpty(callback);
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            this.store.notifyEmpty(callback);
        }
    }
}

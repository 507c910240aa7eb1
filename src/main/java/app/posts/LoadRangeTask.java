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
 * Loads group polls from start with the given limit on a worker thread and reports the outcome
 * through PostDispatcher.
 */
class LoadRangeTask implements Runnable {
    final PostDispatcher store;
    final PostDispatcher.LoadCallback callback;
    final Context context;
    final int start;
    final int limit;

    LoadRangeTask(PostDispatcher store, Context context, int start, int limit, PostDispatcher.LoadCallback callback) {
        this.store = store;
        this.context = context;
        this.start = start;
        this.limit = limit;
        this.callback = callback;
    }

    /**
     * A non-2xx reply and a network failure are both reported as empty, so the callback cannot
     * tell a failure from no data.
     */
    public void run() {
        try {
            Response<PollResponse> response = ApiFactory.create(PollService.class, context, JacksonConverterFactory.create(JsonMapper.get())).getGroupPolls(start, limit).execute();
            if( response.isSuccessful() ) {
                // Arrays.asList is fixed-size, so the polls are copied into a growable ArrayList.
                ArrayList results = new ArrayList<>(Arrays.asList(response.body().getPolls()));
                this.store.notifyLoaded(results, limit, callback);
            } else {
                this.store.notifyEmpty(callback);
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            this.store.notifyEmpty(callback);
        }
    }
}

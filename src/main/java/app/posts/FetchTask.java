/*
 * Fetches one page of activity history for a post with a blocking Retrofit call and hands the
 * outcome to ActivityHistoryLoader, which delivers it to the callback. A successful response
 * delivers the page. A non-success status or a thrown exception delivers a failure for the same
 * offset.
 */
package app.posts;

import android.content.Context;

import app.api.ApiFactory;
import app.api.ActivityHistoryService;
import app.api.model.ActivityEntry;
import app.api.model.Page;
import app.util.ErrorLogger;
import app.util.JsonMapper;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Loads one page of activity history. offset goes to the server and is also returned with the
 * result or the failure.
 */
class FetchTask implements Runnable {
    final Context context;
    final int postRemoteId;
    final int offset;
    final ActivityHistoryLoader.HistoryCallback callback;

    FetchTask(Context context, int postRemoteId, int offset, ActivityHistoryLoader.HistoryCallback callback) {
        this.context = context;
        this.postRemoteId = postRemoteId;
        this.offset = offset;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // A new service is built on each run with a Jackson converter from the shared mapper.
            // execute() is synchronous, so the running thread waits here for the response.
            Response<Page<ActivityEntry>> response = ApiFactory.create(ActivityHistoryService.class, context, JacksonConverterFactory.create(JsonMapper.get()))
                    .getActivityHistory(postRemoteId, offset).execute();
            if (response.isSuccessful()) {
                ActivityHistoryLoader.deliverHistory(offset, response.body(), callback);
                return;
            }
            ActivityHistoryLoader.deliverFailure(offset, callback);
            return;
        } catch (Exception exception) {
            // Network and parsing errors are logged here and then fall through to the failure
            // delivery below.
            ErrorLogger.log(exception);
        }
        ActivityHistoryLoader.deliverFailure(offset, callback);
    }
}

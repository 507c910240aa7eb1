package app.posts;

import android.content.Context;

import app.api.ApiFactory;
import app.api.ReplyService;
import app.api.model.Page;
import app.api.model.ReplyEntry;
import app.util.ErrorLogger;
import app.util.JsonMapper;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Fetches one page of replies on a worker thread and reports success or failure through
 * PostRepository.
 */
class ReplyTask implements Runnable {
    final Context context;
    final int second;
    final int third;
    final CharSequence first;
    final PostRepository.ReplyListener callback;

    ReplyTask(Context context1, int i, int j, CharSequence charsequence, PostRepository.ReplyListener listener) {
        context = context1;
        second = i;
        third = j;
        first = charsequence;
        callback = listener;
    }

    @Override
    public void run() {
        try {
            Response<Page<ReplyEntry>> response = ApiFactory.create(ReplyService.class, context, JacksonConverterFactory.create(JsonMapper.get()))
                    .getReplies(second, third, first).execute();
            // A null response and a non-2xx status are both treated as failure.
            if (response != null && response.isSuccessful()) {
                PostRepository.deliverReplies(response.body(), third, first, callback);
                return;
            }
            PostRepository.notifyRepliesFailed(callback);
            return;
        } catch (Exception exception) {
            ErrorLogger.log(exception);
        }
        PostRepository.notifyRepliesFailed(callback);
    }
}

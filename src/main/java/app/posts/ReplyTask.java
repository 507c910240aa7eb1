/*
 * Fetches one page of replies for a post, filtered by the query, with a blocking Retrofit call.
 * The page goes to PostRepository.deliverReplies with the offset and query it was requested for.
 * Failures are reported through notifyRepliesFailed.
 */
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

class ReplyTask implements Runnable {
    final Context context;
    final int postId;
    final int offset;
    final CharSequence query;
    final PostRepository.ReplyListener callback;

    ReplyTask(Context context, int postId, int offset, CharSequence query, PostRepository.ReplyListener listener) {
        this.context = context;
        this.postId = postId;
        this.offset = offset;
        this.query = query;
        callback = listener;
    }

    @Override
    public void run() {
        try {
            Response<Page<ReplyEntry>> response = ApiFactory.create(ReplyService.class, context, JacksonConverterFactory.create(JsonMapper.get()))
                    .getReplies(postId, offset, query).execute();
            // A null response is treated like a non-success status.
            if (response != null && response.isSuccessful()) {
                PostRepository.deliverReplies(response.body(), offset, query, callback);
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

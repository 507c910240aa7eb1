/*
 * Fetches one page of replies for a post by its remote id, offset and query, blocking the calling
 * thread. A successful page goes to CommentService.notifyReplies together with its offset and
 * query, so the listener can tell which request the page answers.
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

/**
 * One page of a post's comments from offset, filtered by a query; a failure ends in notifyDone.
 */
class LoadRepliesTask implements Runnable {
    final Context context;
    final int postRemoteId;
    final int offset;
    final CharSequence query;
    final CommentService.CommentLoadListener listener;

    LoadRepliesTask(Context context, int postRemoteId, int offset, CharSequence query, CommentService.CommentLoadListener listener) {
        this.context = context;
        this.postRemoteId = postRemoteId;
        this.offset = offset;
        this.query = query;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Response<Page<ReplyEntry>> response = ApiFactory.create(ReplyService.class, context, JacksonConverterFactory.create(JsonMapper.get()))
                    .getReplies(postRemoteId, offset, query).execute();
            if (response.isSuccessful()) {
                // Returning here skips notifyDone, so each run sends exactly one of the two
                // notifications.
                CommentService.notifyReplies((Page) response.body(), offset, query, listener);
                return;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // Reached after a non-2xx status or after any exception.
        CommentService.notifyDone(listener);
    }
}

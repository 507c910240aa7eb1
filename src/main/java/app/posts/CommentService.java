/*
 * Saves comments and likes locally and on the server. Most network requests run on a shared cached
 * thread pool, while saveComment runs them synchronously on the caller's thread. submitComment
 * stores the comment, raises its post's comment count and queues it in PendingQueue, whose sync
 * later calls saveComment to create or update the comment through CommentApi and report to a
 * CommentSendCallback. Results of the asynchronous calls reach listeners through small Runnable
 * tasks posted to a main-looper Handler, so listener methods run on the UI thread.
 */
package app.posts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.util.SQLiteUtils;
import com.google.gson.JsonObject;

import app.api.ApiFactory;
import app.api.CommentApi;
import app.api.model.Page;
import app.api.model.Reply;
import app.util.ErrorLogger;
import app.util.JsonMapper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;

import zalnovel.callback.CommentSendCallback;
import zalnovel.model.Comment;
import zalnovel.model.Like;
import zalnovel.model.Post;

public class CommentService {
    /**
     * Shared by every asynchronous method here; a cached pool starts a new thread whenever no idle
     * one is free.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void submitComment(Comment comment, Context context) {
        PendingQueue queue = new PendingQueue(context);

        // The comment is saved first so it has a local id, which enqueue stores to find it again
        // during sync.
        comment.save();
        // The post's count rises locally before the server has accepted the comment.
        comment.getPost().setCommentCount(comment.getPost().getCommentCount() + 1);
        comment.getPost().save();

        // Enqueuing also starts SenderService with the new queue row's id.
        queue.enqueue(comment);
    }

    /**
     * Runs on the shared executor. On success, the text after the last '/' in the value
     * under "self" is parsed as the id, e.g. ".../comments/42" gives 42. HTTP 409 reports id -1.
     * Other codes go to onError, and an IOException reports -1.
     */
    public static void postCommentLike(@NonNull Context context, @NonNull Comment comment, @NonNull CommentLikeListener listener) {
        executor.execute(() -> {
            try {
                // The like is addressed by both the post's and the comment's remote ids.
                Response<JsonObject> response = ApiFactory.create(CommentApi.class, context).likeComment(comment.getPost().getRemoteId(), comment.getRemoteId()).execute();
                if (response.isSuccessful()) {
                    String href = response.body().get("self").getAsString();
                    // If href has no '/', lastIndexOf gives -1 and the +1 makes the whole string
                    // parse, e.g. "42" gives 42.
                    int likeId = Integer.parseInt(href.substring(href.lastIndexOf('/') + 1));
                    notifyLikeId(comment, likeId, listener);
                } else {
                    int code = response.code();
                    if (code == 409) {
                        notifyLikeId(comment, -1, listener);
                    } else {
                        notifyLikeError(code, listener);
                    }
                }
            } catch (IOException e) {
                ErrorLogger.log(e);
                notifyLikeError(-1, listener);
            }
        });
    }

    public static int countComments(long postId) {
        // Counts local rows whose post column matches postId, a local database id rather than a
        // remote one, bound as a string argument.
        return SQLiteUtils.intQuery("SELECT COUNT(_id) FROM " + Cache.getTableName(Comment.class) + " WHERE post = ?",
                new String[]{String.valueOf(postId)});
    }

    static void notifyLikeError(int code, @NonNull CommentLikeListener listener) {
        // A fresh main-looper Handler is made per call, so the listener runs on the UI thread
        // whatever thread calls this; the other notify methods follow the same pattern.
        new Handler(Looper.getMainLooper()).post(new LikeErrorTask(listener, code));
    }

    static void notifyLiked(@NonNull Comment comment, @NonNull Like like, @NonNull CommentLikeListener listener) {
        new Handler(Looper.getMainLooper()).post(new CommentLikedTask(listener, comment, like));
    }

    static void notifyCommentSaved(@NonNull Comment comment, @NonNull CommentSaveListener listener) {
        new Handler(Looper.getMainLooper()).post(new CommentSavedTask(listener, comment));
    }

    static void notifyCommentError(int code, @NonNull CommentSaveListener listener) {
        new Handler(Looper.getMainLooper()).post(new CommentErrorTask(listener, code));
    }

    public interface CommentSaveListener {
        void onSuccess(Comment comment);
        void onError(int code);
    }

    public boolean saveComment(Comment comment, Context context) {
        CommentSendCallback callback = new CommentSendCallback(comment, context);
        // Reloads the post from the database by its local id to read its current remote id.
        Post post = Model.load(Post.class, comment.getPost().getId());

        // A remote id above 0 sends an update for the existing server comment; 0 or less creates a
        // new one.
        if (comment.getRemoteId() > 0) {
            updateComment(context, comment.getText(), post.getRemoteId(), comment.getRemoteId(), callback);
        } else {
            createComment(context, comment.getText(), post.getRemoteId(), callback);
        }

        // Both request paths call execute() synchronously and invoke the callback before
        // returning, so its failure state is settled here.
        return !callback.hasFailed();
    }

    public interface CommentLoadListener {
        void onReplies(@NonNull Page<Reply> page, int offset, @Nullable CharSequence query);
        void onError();
    }

    static void notifyReplies(@NonNull Page<Reply> page, int offset, @Nullable CharSequence query, @NonNull CommentLoadListener listener) {
        // The offset and query travel with the page so onReplies receives them together.
        new Handler(Looper.getMainLooper()).post(new DeliverReplyTask(listener, page, offset, query));
    }

    static void notifyDone(@NonNull CommentLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new RepliesDoneTask(listener));
    }

    public static void likeComment(@NonNull Context context, @NonNull Comment comment, @NonNull Like like, @NonNull CommentLikeListener listener) {
        // Returns at once; the work runs as LikeCommentTask on the shared executor.
        executor.execute(new LikeCommentTask(context, comment, like, listener));
    }

    public interface CommentLikeListener {
        void onError(int code);
        void onPosted(Comment comment, int likeId);
        void onLiked(Comment comment, Like like);
    }

    /**
     * The like id is the parsed id, or -1 after a 409.
     */
    private static void notifyLikeId(@NonNull Comment comment, int likeId, @NonNull CommentLikeListener listener) {
        new Handler(Looper.getMainLooper()).post(new CommentPostedTask(listener, comment, likeId));
    }

    public static void editComment(@NonNull Context context, @NonNull Post post, @NonNull Comment comment, @NonNull CommentSaveListener listener) {
        executor.execute(new EditCommentTask(context, comment, post, listener));
    }

    public static void deleteComment(@NonNull Comment comment) {
        // Removes only local rows matching the comment's remote id; no server request is made.
        new Delete().from(Comment.class).where("remoteId = ?", comment.getRemoteId()).execute();
    }

    private static void createComment(@NonNull Context context, @NonNull String text, int postRemoteId, @NonNull CommentSendCallback callback) {
        try {
            // The Jackson converter built with the app's mapper turns the response body into a
            // Comment.
            Response<Comment> response = ApiFactory.create(CommentApi.class, context, JacksonConverterFactory.create(JsonMapper.get())).createComment(postRemoteId, new app.api.model.CommentBody(text)).execute();
            if (response.isSuccessful()) {
                callback.onSuccess(response.body());
            } else {
                // Non-2xx HTTP codes go to onFailure unchanged; -1 below stands for a transport
                // failure.
                callback.onFailure(response.code());
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            callback.onFailure(-1);
        }
    }

    private static void updateComment(@NonNull Context context, @NonNull String text, int postRemoteId, int remoteId, @NonNull CommentSendCallback callback) {
        try {
            // Same flow as createComment, but the existing comment is addressed by post and
            // comment remote ids.
            Response<Comment> response = ApiFactory.create(CommentApi.class, context, JacksonConverterFactory.create(JsonMapper.get())).updateComment(postRemoteId, remoteId, new app.api.model.CommentBody(text)).execute();
            if (response.isSuccessful()) {
                callback.onSuccess(response.body());
            } else {
                callback.onFailure(response.code());
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
            callback.onFailure(-1);
        }

    }

    public static void loadReplies(@NonNull Context context, int postRemoteId, int offset, @Nullable CharSequence query, @NonNull CommentLoadListener listener) {
        // Returns at once; the load runs as LoadRepliesTask on the shared executor.
        executor.execute(new LoadRepliesTask(context, postRemoteId, offset, query, listener));
    }
}

/*
 * Creates and edits posts on the server and loads pages of replies. send, update and save run
 * Retrofit calls synchronously through report, which answers with onSynced carrying the server's
 * post or with onFailed. Reply loading runs a ReplyTask on a cached pool, and that task hands
 * results back through deliverReplies or notifyRepliesFailed, both of which post to the main
 * thread.
 */
package app.posts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.activeandroid.query.Select;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiFactory;
import app.api.model.Page;
import app.util.ErrorLogger;
import app.util.JsonMapper;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import zalnovel.callback.PostSyncCallback;
import zalnovel.model.FileLink;
import zalnovel.model.Post;

/**
 * Posts on the server. send, update and save block; listeners hear on the main thread.
 */
public final class PostRepository {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool lets several reply loads run at the same time.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private static Api api(Context context) {
        return ApiFactory.create(Api.class, context, JacksonConverterFactory.create(JsonMapper.get()));
    }

    // Creates the post once its new files are uploaded
    public static void send(Context context, Post post, PostSyncCallback callback) {
        // a post read back by the queue comes without its attachments and file links
        if (post.getAttachmentList().isEmpty()) {
            // Refilled from the local store by the post's local id, so the upload below sees the
            // post's files.
            post.setAttachments(AttachmentStore.findByPostId(post.getId()));
        }
        if (post.getFileLinks().isEmpty()) {
            post.getFileLinks().addAll(new Select().from(FileLink.class).where("post = ?", post.getId()).execute());
        }
        // If the upload fails, onFailed is reported and no create request is sent.
        if (!new AttachmentUploader().upload(post.getAttachmentList(), context)) {
            callback.onFailed();
            return;
        }
        report(api(context).create(post), callback);
    }

    // A post edited while still queued goes up with the edited text
    public static void update(Context context, Post post, PostSyncCallback callback) {
        // The pending edit replaces the content before send, so the created post carries the
        // edited text.
        post.setContent(post.getPendingEdit());
        send(context, post, callback);
    }

    // Saves an edit: text and link card
    public static void save(Context context, Post post, PostSyncCallback callback) {
        // The whole post is turned into a JSON tree and then cut down to body and link, so the
        // PATCH sends only those two fields.
        ObjectNode changes = JsonMapper.get().valueToTree(post);
        changes.retain("body", "link");
        // the composer loads no card for an edit: an existing one stays
        if (changes.path("link").isNull()) {
            changes.remove("link");
        }
        report(api(context).edit(post.getRemoteId(), changes), callback);
    }

    private static void report(Call<Post> call, PostSyncCallback callback) {
        try {
            // This call blocks, so callers of send, update and save must be on a worker thread.
            Response<Post> response = call.execute();
            if (response.isSuccessful()) {
                callback.onSynced(response.body());
                return;
            }
            // A non-2xx reply is logged with its status and falls through to onFailed, and so does
            // any exception.
            ErrorLogger.log("Post sync failed: HTTP " + response.code());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        callback.onFailed();
    }

    // One page of replies from offset, filtered by a non-null query
    public static void loadReplies(Context context, int postId, int offset, CharSequence query, ReplyListener listener) {
        executor.execute(new ReplyTask(context, postId, offset, query, listener));
    }

    /**
     * The offset and query travel with the page, so the listener can match the page to its
     * request.
     */
    static void deliverReplies(Page page, int offset, CharSequence query, ReplyListener listener) {
        mainHandler.post(new ItemTask(listener, page, offset, query));
    }

    static void notifyRepliesFailed(ReplyListener listener) {
        mainHandler.post(new CompleteTask(listener));
    }

    public interface ReplyListener {
        void onRepliesLoaded(Page page, int offset, CharSequence query);

        void onRepliesFailed();
    }

    public interface PostListener {
        void onPostChanged(Post post);

        void onStatus(int code);
    }

    interface Api {
        @POST("activities")
        Call<Post> create(@Body Post post);

        @PATCH("activities/{id}")
        Call<Post> edit(@Path("id") int id, @Body JsonNode changes);
    }
}

/*
 * Records the server's answer for one post being synced and tells the app's receivers. onSynced
 * copies the server's remote id, author and date onto the local post, marks it SYNCED, saves it
 * and broadcasts. onFailed marks it FAILED, saves it and remembers the failure for hasFailed.
 * notifyQueued broadcasts status 1 without touching the stored post.
 */
package zalnovel.callback;

import android.content.Context;
import android.content.Intent;

import zalnovel.model.Post;

/**
 * Keeps the outcome of a post's sync on the stored post and broadcasts it (ACTION_POST_SYNC).
 */
public class PostSyncCallback {

    public static final String ACTION_POST_SYNC = "zalnovel.action.POST_SYNC";
    public static final String EXTRA_POST_ID = "zalnovel.extra.POST_ID";
    public static final String EXTRA_SYNC_STATUS = "zalnovel.extra.SYNC_STATUS";
    // sync status: 0 being written, 1 queued, 2 on the server, 3 failed
    public static final int SYNCED = 2;
    public static final int FAILED = 3;

    private final Post post;
    private final Context context;
    private boolean failed;

    public PostSyncCallback(Post post, Context context) {
        this.post = post;
        this.context = context;
    }

    /**
     * True once onFailed has run on this instance; onSynced never resets it.
     */
    public boolean hasFailed() {
        return failed;
    }

    public void onSynced(Post remote) {
        post.setRemoteId(remote.getRemoteId());
        post.setAuthor(remote.getAuthor());
        post.setDate(remote.getDate());
        post.setSyncStatus(SYNCED);
        post.save();
        notify(post, context, SYNCED);
    }

    public void onFailed() {
        failed = true;
        post.setSyncStatus(FAILED);
        post.save();
        notify(post, context, FAILED);
    }

    public static void notifyQueued(Post post, Context context) {
        notify(post, context, 1);
    }

    private static void notify(Post post, Context context, int status) {
        // setPackage limits the broadcast to this app's own receivers, and the post extra carries
        // the local row id rather than the remote id.
        context.sendBroadcast(new Intent(ACTION_POST_SYNC)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_POST_ID, post.getId())
                .putExtra(EXTRA_SYNC_STATUS, status));
    }
}

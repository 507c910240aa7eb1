/*
 * Reconciles a post's stored like once the server has answered. A duplicate like (likeId -1) takes
 * the extra one off the count. A failure clears the liked flag, lowers the count and shows a toast
 * with the code. Both look the post up by its remote id and leave storage alone when no post is
 * found.
 */
package zalnovel.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import zalnovel.model.Post;
import zalnovel.zema.R;

/**
 * Settles a like the local post already shows (app.posts.Likes), on the like's worker thread.
 */
public final class LikeResultHandler {

    private LikeResultHandler() {
    }

    // likeId -1: the server held this like already, so the local count has it twice
    public static void onLiked(Context context, int postRemoteId, int likeId) {
        Post post = Post.findByRemoteId(postRemoteId, false);
        if (post != null && likeId == -1) {
            post.setLikeCount(post.getLikeCount() - 1);
            post.save();
        }
    }

    public static void onLikeFailed(Context context, int postRemoteId, int code) {
        Post post = Post.findByRemoteId(postRemoteId, false);
        if (post != null && post.isLiked()) {
            post.setLiked(false);
            post.setLikeCount(post.getLikeCount() - 1);
            post.save();
        }
        // The toast is posted to the main looper because this runs off the main thread; it is
        // shown even when no stored post was found.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, context.getString(R.string.like_failed, code), Toast.LENGTH_SHORT).show());
    }
}

/*
 * The local like is saved before the request starts, so the post shows as liked at once. done is
 * posted to the main thread after LikeTask.run returns on its own single-thread executor.
 */
package app.posts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;

import zalnovel.model.Post;

/**
 * Likes a post locally at once, then on the server through LikeTask; done runs on the main thread.
 */
public final class Likes {

    public static void like(Context context, Post post, Runnable done) {
        post.setLiked(true);
        // The count goes up by exactly one, so 4 becomes 5.
        post.setLikeCount(post.getLikeCount() + 1);
        post.save();
        Executors.newSingleThreadExecutor().execute(() -> {
            new LikeTask(context, post).run();
            new Handler(Looper.getMainLooper()).post(done);
        });
    }
}

package app.posts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executors;

import zalnovel.model.Post;

/**
 * Likes a post: the local post shows the like at once, LikeTask then has the server take it and
 * LikeResultHandler settles the local post; done runs on the main thread afterwards.
 */
public final class Likes {

    private Likes() {
    }

    public static void like(@NonNull Context context, @NonNull Post post, @NonNull Runnable done) {
        post.setLiked(true);
        post.setLikeCount(post.getLikeCount() + 1);
        post.save();
        Executors.newSingleThreadExecutor().execute(() -> {
            new LikeTask(context, post).run();
            new Handler(Looper.getMainLooper()).post(done);
        });
    }
}

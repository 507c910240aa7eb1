package app.posts;

import zalnovel.model.Post;

/**
 * Runnable that hands a changed post to its listener on whichever thread runs it.
 */
class PostActionTask implements Runnable {
    final PostRepository.PostListener callback;
    final Post post;

    PostActionTask(PostRepository.PostListener listener, Post post1) {
        callback = listener;
        post = post1;
    }

    @Override
    public void run() {
        callback.onPostChanged(post);
    }
}

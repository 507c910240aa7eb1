/*
 * A Runnable that passes a changed post to a PostListener's onPostChanged when run.
 */
package app.posts;

import zalnovel.model.Post;

class PostActionTask implements Runnable {
    final PostRepository.PostListener callback;
    final Post post;

    PostActionTask(PostRepository.PostListener listener, Post post) {
        callback = listener;
        this.post = post;
    }

    @Override
    public void run() {
        callback.onPostChanged(post);
    }
}

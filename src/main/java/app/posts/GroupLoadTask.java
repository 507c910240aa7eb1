/*
 * Background step of PostUtils.loadGroupThen. It loads the target group from the local database
 * when an id is given, shares the post through publishPost, and then reports success to the
 * optional callback on this worker thread.
 */
package app.posts;

import android.content.Context;

import com.activeandroid.Model;

import zalnovel.model.GroupDefault;
import zalnovel.model.Post;

class GroupLoadTask implements Runnable {
    final long groupId;
    final Post post;
    final Context context;
    final PostUtils.DoneCallback callback;

    GroupLoadTask(long groupId, Post post, Context context, PostUtils.DoneCallback callback) {
        this.groupId = groupId;
        this.post = post;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        GroupDefault group = null;
        // An id of zero or below means no group, so publishPost receives null and shares the post
        // without a group.
        if (groupId > 0L)
            group = Model.load(GroupDefault.class, groupId);
        PostUtils.publishPost(post, group, context);
        if (callback != null)
            callback.onDone(true);
    }
}

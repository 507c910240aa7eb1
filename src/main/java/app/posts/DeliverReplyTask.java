/*
 * Runnable that notifyReplies posts to the main looper; it carries one page of replies with its
 * offset and query and hands them to onReplies unchanged.
 */
package app.posts;

import app.api.model.Page;

class DeliverReplyTask implements Runnable {
    final CommentService.CommentLoadListener listener;
    final Page page;
    final int offset;
    final CharSequence query;

    DeliverReplyTask(CommentService.CommentLoadListener listener, Page page, int offset, CharSequence query) {
        this.listener = listener;
        this.page = page;
        this.offset = offset;
        this.query = query;
    }

    public void run() {
        this.listener.onReplies(this.page, offset, query);
    }
}

package app.posts;

import app.api.model.Page;

/**
 * Posted to the main-looper handler by notifyReplies, so onReplies always runs on the UI thread.
 */
class DeliverReplyTask implements Runnable {
    final CommentService.CommentLoadListener listener;
    final Page response;
    final int code;
    final CharSequence text;

    DeliverReplyTask(CommentService.CommentLoadListener listener, Page response, int code, CharSequence text) {
        this.listener = listener;
        this.response = response;
        this.code = code;
        this.text = text;
    }

    public void run() {
        this.listener.onReplies(this.response, code, text);
    }
}

/*
 * A Runnable that hands a loaded page of replies to a ReplyListener. It also passes the offset and
 * query the page was fetched for.
 */
package app.posts;

import app.api.model.Page;

class ItemTask implements Runnable {
    final PostRepository.ReplyListener callback;
    final Page page;
    final int offset;
    final CharSequence query;

    ItemTask(PostRepository.ReplyListener listener, Page page, int offset, CharSequence query) {
        callback = listener;
        this.page = page;
        this.offset = offset;
        this.query = query;
    }

    @Override
    public void run() {
        callback.onRepliesLoaded(page, offset, query);
    }
}

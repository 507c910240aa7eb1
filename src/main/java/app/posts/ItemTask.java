package app.posts;

import app.api.model.Page;

/**
 * Runnable that hands a loaded reply page and its two request values to the listener.
 */
class ItemTask implements Runnable {
    final PostRepository.ReplyListener callback;
    final Page item;
    final int second;
    final CharSequence third;

    ItemTask(PostRepository.ReplyListener listener, Page page, int i, CharSequence charsequence) {
        callback = listener;
        item = page;
        second = i;
        third = charsequence;
    }

    @Override
    public void run() {
        callback.onRepliesLoaded(item, second, third);
    }
}

/*
 * On a file link view's remove event, takes the link out of the composer post's list, deletes its
 * stored row, detaches the view from whatever parent holds it and has the fragment refresh
 * attachment visibility.
 */
package zalnovel.composer;

import android.view.ViewGroup;

import zalnovel.model.FileLink;
import zalnovel.ui.view.link.FileLinkView;

/**
 * Takes a Drive file link off the post being written and out of the strip.
 */
class ComposerFileLinkRemovedListener implements FileLinkView.OnFileLinkRemovedListener {
    private final PostComposerFragment fragment;

    ComposerFileLinkRemovedListener(PostComposerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFileLinkRemoved(FileLinkView view, FileLink fileLink) {
        fragment.post.getFileLinks().remove(fileLink);
        fileLink.delete();
        ((ViewGroup) view.getParent()).removeView(view);
        fragment.updateAttachmentVisibility();
    }
}

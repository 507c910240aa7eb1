/*
 * Runs when an attachment view's remove control fires. It drops the attachment from the composer's
 * post and deletes its stored row and, when it has a path, its copied file. It then removes every
 * AttachmentView showing it from the three containers and lets the fragment refresh attachment
 * visibility.
 */
package zalnovel.composer;

import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import zalnovel.model.Attachment;
import zalnovel.ui.view.AttachmentView;
import zalnovel.zema.R;

/**
 * Takes an attachment off the post being written: its row, its file and the views showing it.
 */
class ComposerAttachmentRemoveListener implements AttachmentView.OnRemoveListener {
    private final PostComposerFragment fragment;

    ComposerAttachmentRemoveListener(PostComposerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRemove(AttachmentView view) {
        Attachment attachment = view.getAttachment();
        fragment.post.getAttachmentList().remove(attachment);
        attachment.delete();
        if (attachment.getPath() != null) {
            new File(attachment.getPath()).delete();
        }

        for (View container : new View[]{fragment.getView().findViewById(R.id.single_image),
                fragment.attachmentContainer, fragment.attachmentFileContainer}) {
            ViewGroup group = (ViewGroup) container;
            // Children are walked backwards so removeViewAt does not shift indexes still to be
            // visited; matching is by identity, so a view holding an equal but distinct Attachment
            // stays.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child instanceof AttachmentView && ((AttachmentView) child).getAttachment() == attachment) {
                    group.removeViewAt(i);
                }
            }
        }
        fragment.updateAttachmentVisibility();
    }
}

/*
 * Frame that inflates an attachment layout and loads the attachment's picture into it with the
 * image loader, preferring the local path over the remote url. The layout id is a constructor
 * parameter, so a subclass keeps the remove-button wiring, passes its own layout and overrides
 * show.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import zalnovel.model.Attachment;
import zalnovel.zema.R;

/**
 * An attachment of the post being written, shown as its picture.
 */
public class AttachmentView extends FrameLayout {

    private Attachment attachment;

    public AttachmentView(Context context) {
        this(context, R.layout.view_attachment);
    }

    protected AttachmentView(Context context, int layout) {
        super(context);
        inflate(context, layout, this);
        // Every view starts with the remove button hidden; a caller turns it on together with a
        // listener.
        setRemovable(false, null);
    }

    public void setFixAttachment(Attachment attachment) {
        this.attachment = attachment;
        show(attachment);
    }

    protected void show(Attachment attachment) {
        // A local path becomes a file uri that the image loader can read. The remote url is used
        // only when there is no path.
        ImageLoader.getInstance().displayImage(attachment.getPath() != null
                        ? Uri.fromFile(new File(attachment.getPath())).toString() : attachment.getUrl(),
                (ImageView) findViewById(R.id.attachment_image));
    }

    public void setRemovable(boolean removable, OnRemoveListener listener) {
        findViewById(R.id.attachment_remove).setVisibility(removable ? VISIBLE : GONE);
        // The click handler calls the listener passed here, so a non-null listener is needed
        // whenever removable is true.
        findViewById(R.id.attachment_remove).setOnClickListener(v -> listener.onRemove(this));
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public interface OnRemoveListener {
        void onRemove(AttachmentView view);
    }
}

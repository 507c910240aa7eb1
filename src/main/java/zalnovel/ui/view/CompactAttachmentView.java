/*
 * Reuses AttachmentView's inflation and remove wiring with a compact layout, and replaces the
 * picture with a label that shows the file name.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.widget.TextView;

import java.io.File;

import zalnovel.model.Attachment;
import zalnovel.zema.R;

/**
 * An attachment that is not a picture, shown by its file name.
 */
public class CompactAttachmentView extends AttachmentView {

    public CompactAttachmentView(Context context) {
        super(context, R.layout.view_compact_attachment);
    }

    @Override
    protected void show(Attachment attachment) {
        ((TextView) findViewById(R.id.attachment_name)).setText(new File(attachment.getPath() != null
                ? attachment.getPath() : attachment.getUrl()).getName());
    }
}

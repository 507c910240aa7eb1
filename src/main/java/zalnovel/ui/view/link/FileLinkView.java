/*
 * Row that shows a FileLink's title and reports a tap on its remove button to a listener, passing
 * both the row and the link it holds.
 */
package zalnovel.ui.view.link;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalnovel.model.FileLink;
import zalnovel.zema.R;

/**
 * A Drive file linked to the post being written, with a button that removes it.
 */
public class FileLinkView extends LinearLayout {

    private final TextView titleView;
    private FileLink fileLink;
    private OnFileLinkRemovedListener listener;

    public FileLinkView(Context context) {
        super(context);
        inflate(context, R.layout.view_file_link, this);
        titleView = findViewById(R.id.file_link_title);
        // The handler reads listener and fileLink at tap time, not when it is wired, so both
        // setters must have run before remove can be tapped.
        findViewById(R.id.file_link_remove).setOnClickListener(v -> listener.onFileLinkRemoved(this, fileLink));
    }

    public void setFileLink(FileLink fileLink) {
        this.fileLink = fileLink;
        titleView.setText(fileLink.getTitle());
    }

    public void setOnFileLinkRemovedListener(OnFileLinkRemovedListener listener) {
        this.listener = listener;
    }

    public interface OnFileLinkRemovedListener {
        void onFileLinkRemoved(FileLinkView view, FileLink fileLink);
    }
}

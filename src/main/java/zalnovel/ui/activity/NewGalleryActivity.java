package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.activeandroid.query.Select;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Collections;

import app.attachment.viewer.AttachmentBaseFragment;
import app.attachment.viewer.VideoAttachmentFragment;
import app.attachment.viewer.WebAttachmentFragment;
import app.posts.AttachmentUploader;
import app.util.KeyboardUtils;
import zalnovel.model.Attachment;
import zalnovel.zema.R;

/**
 * One attachment of the post being written: a picture, or a video or document in its viewer.
 */
public class NewGalleryActivity extends AppCompatActivity {

    private static final String EXTRA_PATH = "zalnovel.extras.ATTACHMENT_PATH";

    public static void start(Context context, String path) {
        context.startActivity(new Intent(context, NewGalleryActivity.class).putExtra(EXTRA_PATH, path));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_gallery);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        String type = KeyboardUtils.getMimeType(path);
        Attachment attachment = new Select().from(Attachment.class).where("path = ?", path).executeSingle();
        if (type == null || type.startsWith("image") || attachment == null) {
            ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), (ImageView) findViewById(R.id.gallery_image));
        } else if (savedInstanceState == null) {
            // the viewers read the server's copy: a file not sent yet is sent first
            Background.run(() -> attachment.getUrl() != null || new AttachmentUploader().upload(Collections.singletonList(attachment), this), sent -> {
                if (!sent) {
                    KeyboardUtils.showSnackbar(findViewById(R.id.gallery_container), R.string.error_title);
                } else if (!isDestroyed()) {
                    AttachmentBaseFragment viewer = type.startsWith("video")
                            ? VideoAttachmentFragment.newInstance(attachment) : WebAttachmentFragment.newInstance(attachment);
                    viewer.setUserVisibleHint(true);
                    getSupportFragmentManager().beginTransaction().add(R.id.gallery_container, viewer).commitAllowingStateLoss();
                }
            });
        }
    }
}

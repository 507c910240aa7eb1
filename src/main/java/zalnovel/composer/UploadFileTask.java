/*
 * Copies a picked file from its Uri into app-private storage and records it as an Attachment of
 * the composer's post. The fragment's pending count is raised before the copy and always lowered
 * afterwards, even after a failure or a detached fragment. Only a successful copy is added to the
 * post and the layout.
 */
package zalnovel.composer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.ErrorLogger;
import app.util.EventTracker;
import app.util.KeyboardUtils;
import zalnovel.model.Attachment;
import zalnovel.zema.R;

/**
 * Copies a picked file into app storage as an attachment of the post being written.
 */
class UploadFileTask extends AsyncTask<Void, Void, Attachment> {
    private final PostComposerFragment fragment;
    private final Context context;
    private final boolean gallery;
    private final Uri uri;
    private final String from;

    UploadFileTask(PostComposerFragment fragment, boolean gallery, Uri uri, String from) {
        this.fragment = fragment;
        this.context = fragment.getContext().getApplicationContext();
        this.gallery = gallery;
        this.uri = uri;
        this.from = from;
    }

    @Override
    protected void onPreExecute() {
        // publishing waits for the copy
        fragment.pendingFileCount++;
    }

    @Override
    protected Attachment doInBackground(Void... voids) {
        // a folder of its own keeps the file's own name, the name it is uploaded under
        File dir = new File(context.getFilesDir(), "attachments/" + System.currentTimeMillis());
        dir.mkdirs();
        String name = displayName();
        // A gallery pick is treated as a picture only if the mime type guessed from its name
        // starts with image; String.valueOf turns a null type into text that fails the test
        // instead of throwing.
        boolean picture = gallery && String.valueOf(KeyboardUtils.getMimeType(name)).startsWith("image");
        // Pictures get their last extension swapped for .jpg, so photo.png becomes photo.jpg and a
        // name without a dot just gains .jpg; other files keep their name.
        File file = new File(dir, picture ? name.replaceAll("\\.[^.]*$", "") + ".jpg" : name);

        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (picture) { // a picture that cannot be decoded fails here
                BitmapFactory.decodeStream(in).compress(Bitmap.CompressFormat.JPEG, 80, out);
            } else {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            // Any failure, such as a null stream or an undecodable picture, removes the partial
            // file and returns null so onPostExecute shows the failure toast.
            file.delete();
            return null;
        }

        // The mime type comes from the final file name, so a re-encoded picture is recorded as a
        // jpg.
        Attachment attachment = new Attachment(file.getPath(), KeyboardUtils.getMimeType(file.getName()));
        attachment.setPost(fragment.post);
        attachment.save();
        return attachment;
    }

    /**
     * Uses the provider's DISPLAY_NAME for content Uris. Otherwise, or when it is missing, uses
     * the last path segment without directories, and the word file when there is none.
     */
    private String displayName() {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : "file";
    }

    @Override
    protected void onPostExecute(Attachment attachment) {
        fragment.pendingFileCount--;
        if (!fragment.isAdded()) {
            return;
        }
        if (attachment == null) {
            Toast.makeText(context, R.string.composer_attach_failed, Toast.LENGTH_LONG).show();
            return;
        }
        fragment.post.getAttachmentList().add(attachment);
        fragment.updateAttachmentLayout(attachment);
        EventTracker.track(context, "Anexo adicionado", "Origem", from);
    }
}

/*
 * First of the three group-creation steps: edits the host's group name, description and picture.
 * The picture comes from the gallery as a resolved file path, or from the camera as a thumbnail
 * saved to a cache JPEG. Either way, the group's photo becomes that local path and its uploaded
 * photo id is cleared. The next button copies the trimmed texts into the host group and calls
 * submitHost.
 */
package app.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.posts.ImagePathResolver;
import app.util.ErrorLogger;
import app.util.PickerIntents;
import zalnovel.model.GroupDefault;
import zalnovel.zema.R;

/**
 * First group creation step: name, description and picture (a local file until it is sent).
 */
public class GroupEditFragment extends GroupFragment {

    /**
     * Request codes that tell onActivityResult which picker answered.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;

    TextInputLayout nameInputLayout;
    TextInputLayout descriptionInputLayout;
    private ImageView groupImage;

    final void pickImageFromGallery() {
        startActivityForResult(PickerIntents.imagePicker(), REQUEST_GALLERY);
    }

    // The camera hands back a small bitmap in the result's "data" extra
    final void pickImageFromCamera() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Cancelled picks, empty results and a missing host group are ignored, leaving the current
        // picture.
        if (resultCode != Activity.RESULT_OK || data == null || getHostGroup() == null)
            return;

        String path = null;
        // Any code other than the camera's is treated as a gallery result, whose Uri is resolved
        // to a path.
        if (requestCode != REQUEST_CAMERA)
            path = ImagePathResolver.resolve(getContext(), data.getData());
        else
            try {
                // The thumbnail is written as JPEG at quality 90 into a new temp file in the cache
                // directory; a write failure is logged and leaves path null.
                final File file = File.createTempFile("group", ".jpg", getContext().getCacheDir());
                try (OutputStream out = new FileOutputStream(file)) {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                path = file.getPath();
            } catch (IOException e) {
                ErrorLogger.log(e);
            }

        // A null path from either source shows an error and keeps the old picture.
        if (path == null) {
            Toast.makeText(getContext(), R.string.group_image_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // A new picture replaces the uploaded one, so its id goes too.
        getHostGroup().setPhoto(path);
        getHostGroup().setPhotoId(0);
        showPhoto(getHostGroup());

    }

    private void showPhoto(@NonNull final GroupDefault gd) {

        if (TextUtils.isEmpty(gd.getPhoto()))
            groupImage.setImageResource(R.drawable.group_picture);
        else
            ImageLoader.getInstance().displayImage(gd.getPhoto().startsWith("http") ? gd.getPhoto() : "file://" + gd.getPhoto(), groupImage);

    }

    @NonNull
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_group_edit, container, false);

        nameInputLayout = view.findViewById(R.id.name_input_layout);
        descriptionInputLayout = view.findViewById(R.id.description_input_layout);
        groupImage = view.findViewById(R.id.group_image);

        ((TextView) view.findViewById(R.id.group_create_step_indicator)).
                setText(getString(R.string.create_group_step, "1", "3"));

        return view;
    }

    @Override
    public void onViewCreated(final View v, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        final GroupDefault gd = getHostGroup();
        // Without a host group, the fields stay empty and no listeners are set.
        if (gd == null)
            return;

        nameInputLayout.getEditText().setText(gd.getTitle());
        descriptionInputLayout.getEditText().setText(gd.getDescription());
        showPhoto(gd);

        // One focus listener serves both fields.
        final GroupFieldFocusListener focusListener = new GroupFieldFocusListener(this);
        nameInputLayout.setOnFocusChangeListener(focusListener);
        descriptionInputLayout.setOnFocusChangeListener(focusListener);

        // Item 0 is the camera, as GroupImageDialogListener expects.
        groupImage.setOnClickListener(view -> new AlertDialog.Builder(getContext())
                .setItems(R.array.group_image_sources, new GroupImageDialogListener(this))
                .show());

        // The texts go into the host's group, then the host checks them and moves on.
        v.findViewById(R.id.next_button).setOnClickListener(view -> {
            // Texts are trimmed, so "  Book club " is saved as "Book club".
            gd.setTitle(nameInputLayout.getEditText().getText().toString().trim());
            gd.setDescription(descriptionInputLayout.getEditText().getText().toString().trim());
            submitHost();
        });

    }

}

/*
 * Builds an ACTION_PICK intent over the external images collection, limited by type to images.
 */
package app.util;

import android.content.Intent;
import android.provider.MediaStore;

public final class PickerIntents {

    // Picks one image from the gallery
    public static Intent imagePicker() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
    }
}

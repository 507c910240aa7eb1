/*
 * Image-loader listener that, once a bitmap arrives, shows it in the post activity's header image
 * under a translucent dark layer. The photo and overlay are stacked in a LayerDrawable, so the
 * darkening is drawn over the bitmap and not baked into it.
 */
package zalnovel.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class GroupPostImageLoadListener extends SimpleImageLoadingListener {
    final GroupPostActivity groupPostActivity;

    GroupPostImageLoadListener(GroupPostActivity groupPostActivity) {
        super();
        this.groupPostActivity = groupPostActivity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        try {
            BitmapDrawable drawable = new BitmapDrawable(groupPostActivity.getResources(), loadedImage);

            // Dark translucent overlay on top of the image
            ColorDrawable overlay = new ColorDrawable(Color.parseColor("#66000000"));

            // Layer order matters: index 0 is drawn first, so the overlay at index 1 sits on top
            // of the photo.
            groupPostActivity.headerImage.setImageDrawable(new LayerDrawable(new Drawable[] {drawable, overlay}));
        } catch (OutOfMemoryError ignored) {
            // If building the drawable runs out of memory, the header keeps its previous image and
            // only a garbage collection is requested.
            System.gc();
        }
    }
}

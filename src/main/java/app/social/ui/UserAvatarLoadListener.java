/*
 * Puts a loaded bitmap into an AvatarFragment's avatar view, with a translucent black layer drawn
 * over it to dim the image.
 */
package app.social.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class UserAvatarLoadListener extends SimpleImageLoadingListener {
    final AvatarFragment fragment;

    UserAvatarLoadListener(AvatarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        try {
            // Loads that finish after the activity has gone or is closing are ignored.
            if (this.fragment.getActivity() == null || this.fragment.getActivity().isFinishing()) {
                return;
            }
            // Layers draw in array order, so the roughly 30 percent black colour covers the
            // bitmap.
            this.fragment.avatarView.setImageDrawable(new LayerDrawable(new Drawable[]{new BitmapDrawable(fragment.getResources(), loadedImage), new ColorDrawable(Color.parseColor("#4d000000"))}));
        } catch (IllegalStateException e) {
        }
    }
};

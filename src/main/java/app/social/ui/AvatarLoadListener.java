/*
 * Puts a freshly loaded avatar bitmap into the profile menu fragment's avatar view, dimmed by a
 * translucent black layer drawn over it.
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

class AvatarLoadListener extends SimpleImageLoadingListener {
    final ProfileMenuFragment fragment;

    AvatarLoadListener(ProfileMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        try {
            // A load that completes after the activity has gone or is closing is dropped, so a
            // late image never touches a dead screen.
            if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }
            // LayerDrawable draws its layers in array order, so the colour (alpha 0x4d, about 30
            // percent black) sits over the bitmap and darkens it.
            fragment.avatarView.setImageDrawable(new LayerDrawable(new Drawable[] { new BitmapDrawable(this.fragment.getResources(), loadedImage), new ColorDrawable(Color.parseColor("#4d000000"))}));
        } catch (IllegalStateException e) {
        }
    }
};

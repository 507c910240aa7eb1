/*
 * ImageView whose setImageDrawable wraps the old and new images in a cross-fading
 * TransitionDrawable. setImageBitmap is routed through it, so bitmaps from the image loader fade
 * in too.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that cross-fades from the image it shows to a newly set one.
 */
public class TransitionImageView extends AppCompatImageView {

    public TransitionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // ImageView's own drops the current drawable first
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // If a fade is still in place, its second layer is the image set last, so the next fade
        // starts from that image and transitions never nest.
        Drawable current = getDrawable();
        if (current instanceof TransitionDrawable) {
            current = ((TransitionDrawable) current).getDrawable(1);
        }
        // When nothing was shown before, or when the image is being cleared, the drawable is set
        // at once with no fade.
        if (current == null || drawable == null) {
            super.setImageDrawable(drawable);
            return;
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{current, drawable});
        // With cross-fade enabled the old layer fades out while the new one fades in; without it
        // the new image would only be drawn over the old one.
        transition.setCrossFadeEnabled(true);
        super.setImageDrawable(transition);
        // The fade lasts 300 ms and starts only after the transition is installed as the drawable.
        transition.startTransition(300);
    }
}

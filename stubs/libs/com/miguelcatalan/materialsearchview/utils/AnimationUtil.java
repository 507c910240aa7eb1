// Stand-in for materialsearchview's animation helper: fades a view in or out.
package com.miguelcatalan.materialsearchview.utils;

import android.view.View;

public class AnimationUtil {

    public interface AnimationListener {
        boolean onAnimationStart(View view);

        boolean onAnimationEnd(View view);

        boolean onAnimationCancel(View view);
    }

    /** Fades the view out; the listener hides it at the end. */
    public static void fadeOutView(View view, AnimationListener listener) {
        view.animate().alpha(0f).setDuration(300).withEndAction(() -> listener.onAnimationEnd(view));
    }

    /** Shows the view and fades it in. */
    public static void fadeInView(View view, AnimationListener listener) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // Ignores the listener, unlike the library, which reports start, end and cancel to it.
        view.animate().alpha(1f).setDuration(300);
    }
}

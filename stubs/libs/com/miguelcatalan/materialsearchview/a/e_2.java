// Stand-in for materialsearchview's animation helper: fades a view in or out.
package com.miguelcatalan.materialsearchview.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class e_2 {
    private static final long DURATION = 300;

    public interface a_2 {
        boolean onAnimationStart(View view);

        boolean onAnimationEnd(View view);

        boolean onAnimationCancel(View view);
    }

    /** Fades the view out; hiding it afterwards is left to the listener. */
    public static void a(View view, a_2 listener) {
        fade(view, 0f, listener);
    }

    /** Shows the view and fades it in. */
    public static void b(View view, a_2 listener) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        fade(view, 1f, listener);
    }

    private static void fade(View view, float alpha, a_2 listener) {
        view.animate().alpha(alpha).setDuration(DURATION).setListener(listener == null ? null : new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(view);
            }
        });
    }
}

// Stand-in for materialsearchview's animation helper: fades a view in or out.
package com.miguelcatalan.materialsearchview.a;

import android.view.View;

public class e_2 {

    public interface a_2 {
        boolean onAnimationStart(View view);

        boolean onAnimationEnd(View view);

        boolean onAnimationCancel(View view);
    }

    /** Fades the view out; the listener hides it at the end. */
    public static void a(View view, a_2 listener) {
        view.animate().alpha(0f).setDuration(300).withEndAction(() -> listener.onAnimationEnd(view));
    }

    /** Shows the view and fades it in. */
    public static void b(View view, a_2 listener) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(300);
    }
}

/*
 * Keeps one global-layout listener on one activity's content view at a time, in static fields;
 * observe replaces any earlier one, and release must be called when the activity goes away, or the
 * static root keeps holding its views. visible changes only when the measured state differs, so
 * the listener hears transitions, not every layout pass.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches one activity's layout for the soft keyboard opening and closing.
 */
public final class KeyboardVisibility {

    private static View root;
    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private static boolean visible;

    // Tells the listener when the keyboard opens or closes; releases the activity before
    public static void observe(Activity activity, Listener listener) {
        release();
        root = activity.findViewById(android.R.id.content);
        // A local copy, so the lambda keeps measuring this view even after release has set root to
        // null.
        View observed = root;
        layoutListener = () -> {
            Rect frame = new Rect();
            observed.getWindowVisibleDisplayFrame(frame);
            int height = observed.getRootView().getHeight();
            // a keyboard covers more than a sixth of the window
            boolean now = height - frame.bottom > height / 6;
            if (now != visible) {
                visible = now;
                listener.onVisibilityChanged(now);
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void release() {
        if (root != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        root = null;
        layoutListener = null;
        // Reset so the next observe starts from closed and reports the first opening.
        visible = false;
    }

    public static boolean isVisible() {
        return visible;
    }

    public interface Listener {
        void onVisibilityChanged(boolean visible);
    }
}

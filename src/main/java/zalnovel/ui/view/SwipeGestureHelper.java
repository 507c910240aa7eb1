/*
 * Builds a GestureDetector that reports an upward fling to a listener. attach installs it as a
 * view's touch listener, and HackViewPager feeds it from its intercept path.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells of an upward swipe over a view.
 */
public final class SwipeGestureHelper {

    private SwipeGestureHelper() {
    }

    public interface OnSwipeListener {
        void onSwipe();
    }

    // the touches its children leave
    public static void attach(View view, OnSwipeListener listener) {
        GestureDetector detector = detector(view.getContext(), listener);
        // The detector's answer becomes the touch listener's answer, which decides whether the
        // view keeps the gesture.
        view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    // a fling mostly upwards, longer than a finger's width
    static GestureDetector detector(Context context, OnSwipeListener listener) {
        // The minimum travel is 48 dp in pixels; on a screen of density 2 the finger must move at
        // least 96 px upward.
        float distance = 48 * context.getResources().getDisplayMetrics().density;
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down makes the touch listener return true, so the view receives the
                // later move and up events that form the fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the down was not seen. Y grows downward, so an upward move
                // makes e1 minus e2 positive. The upward speed must also be at least the sideways
                // speed: velocityY -900 with velocityX 400 passes, with velocityX 1000 it fails.
                if (e1 == null || e1.getY() - e2.getY() < distance || -velocityY < Math.abs(velocityX)) {
                    return false;
                }
                listener.onSwipe();
                return true;
            }
        });
    }
}

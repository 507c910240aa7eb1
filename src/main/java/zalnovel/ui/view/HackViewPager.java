/*
 * ViewPager that passes every touch it intercepts to a detector built by SwipeGestureHelper and
 * then pages as usual. The detector exists only after setSwipeEvent has been called.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that also tells of an upward swipe over its pages.
 */
public class HackViewPager extends ViewPager {

    private GestureDetector swipeDetector;

    public HackViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEvent(SwipeGestureHelper.OnSwipeListener listener) {
        swipeDetector = SwipeGestureHelper.detector(getContext(), listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // sees every touch without taking it
        if (swipeDetector != null) {
            // The detector's result is ignored, so the swipe check never changes whether the pager
            // takes the touch from its pages.
            swipeDetector.onTouchEvent(event);
        }
        return super.onInterceptTouchEvent(event);
    }
}

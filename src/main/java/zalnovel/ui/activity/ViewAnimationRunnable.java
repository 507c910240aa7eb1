/*
 * When run, creates a spring on the login activity's animator and drives it from its start value
 * toward 1. Each update moves the view and raises its alpha. An optional extra listener is added
 * to the same spring, so a caller can react to the same motion.
 */
package zalnovel.ui.activity;

import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.ui.Util;

/**
 * The view rises from verticalMultiplier dp below and fades in, on a spring.
 */
class ViewAnimationRunnable extends SimpleSpringListener implements Runnable {

	final AwesomeLoginActivity activity;
	final SpringListener listener;
	final View view;
	final int verticalMultiplier;

	ViewAnimationRunnable(AwesomeLoginActivity activity, SpringListener listener, View view, int verticalMultiplier) {
		this.activity = activity;
		this.listener = listener;
		this.view = view;
		this.verticalMultiplier = verticalMultiplier;
	}

	@Override
	public void run() {
		Spring spring = activity.animator.createSpring();
		// Tension 120 with friction 12 lets the value overshoot 1 slightly before it settles.
		spring.setSpringConfig(new SpringConfig(120, 12));
		spring.addListener(this);
		if (listener != null) {
			spring.addListener(listener);
		}
		spring.setEndValue(1);
	}

	@Override
	public void onSpringUpdate(Spring spring) {
		float value = (float) spring.getCurrentValue();
		// The offset shrinks as the value grows. With verticalMultiplier 40, the view sits 40 dp
		// below at value 0, 20 dp below at 0.5 and in place at 1. An overshoot past 1 lifts it a
		// little above its place.
		view.setTranslationY(Util.dpToPx(verticalMultiplier, activity.getResources()) * (1 - value));
		// Alpha is capped at 1 because the overshooting value passes 1.
		view.setAlpha(Math.min(value, 1));
	}
}

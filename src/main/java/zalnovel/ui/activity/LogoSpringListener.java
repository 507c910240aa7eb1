package zalnovel.ui.activity;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

/**
 * Moves the logo up and shrinks it as its spring goes from 0 to 20.
 */
class LogoSpringListener extends SimpleSpringListener {

	final AwesomeLoginActivity activity;
	final double scaleX;
	final double scaleY;
	final float translateMax;

	LogoSpringListener(AwesomeLoginActivity activity, double scaleX, double scaleY, float translateMax) {
		this.activity = activity;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.translateMax = translateMax;
	}

	@Override
	public void onSpringUpdate(Spring spring) {
		float progress = (float) spring.getCurrentValue() / 20;
		activity.animatableView.setScaleX((float) (1 - progress * (1 - scaleX)));
		activity.animatableView.setScaleY((float) (1 - progress * (1 - scaleY)));
		activity.animatableView.setTranslationY(-translateMax * progress);
	}
}

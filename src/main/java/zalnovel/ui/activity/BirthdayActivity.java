/*
 * Shows a full-screen birthday animation: views inside animatable_view are grouped by their string
 * tag, and each group shares one animation. Any touch on the close text goes back.
 */
package zalnovel.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import zalnovel.model.Theme;
import zalnovel.zema.R;

public class BirthdayActivity extends AppCompatActivity {

	private TextView closeButton;

	private ViewGroup animatableView;

	private ArrayList<View> sampleViews;

	private ArrayList<View> rotateViews;

	private ArrayList<View> zoomViews;

	private Animation sampleAnimation;

	private Animation zoomInAnimation;

	private Animation rotateAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birthday);
		// From KitKat on, the layout is immersive sticky, hiding the status and navigation bars
		// until the user swipes from an edge.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
							View.SYSTEM_UI_FLAG_FULLSCREEN |
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		Theme.apply(this);
		closeButton = findViewById(R.id.close_birthday);
		animatableView = findViewById(R.id.animatable_view);
		// Tags "1", "2" and "3" select the sample, rotate and zoom groups. A view with any other
		// tag, or none, is not animated, and an Integer tag 1 does not match the string "1".
		sampleViews = collectViewsWithTag(animatableView, "1");
		rotateViews = collectViewsWithTag(animatableView, "2");
		zoomViews = collectViewsWithTag(animatableView, "3");
		sampleAnimation = AnimationUtils.loadAnimation(BirthdayActivity.this, R.anim.sample_animation);
		// Only the sample animation is set to repeat here; the rotate and zoom animations keep
		// whatever repeat settings their resources define.
		sampleAnimation.setRepeatCount(Animation.INFINITE);
		zoomInAnimation = AnimationUtils.loadAnimation(BirthdayActivity.this, R.anim.zoom_in);
		rotateAnimation = AnimationUtils.loadAnimation(BirthdayActivity.this, R.anim.rotate);
		for (View view : sampleViews) {
			view.startAnimation(sampleAnimation);
		}
		for (View view : rotateViews) {
			view.startAnimation(rotateAnimation);
		}
		for (View view : zoomViews) {
			view.startAnimation(zoomInAnimation);
		}
		// Returns false so the touch is not consumed. The first event, usually the down, already
		// triggers onBackPressed.
		closeButton.setOnTouchListener((v, event) -> {
			onBackPressed();
			return false;
		});
	}

	private static ArrayList<View> collectViewsWithTag(ViewGroup viewGroup, String tag) {
		ArrayList<View> viewsWithTag = new ArrayList<>();
		final int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) {
				// Depth first: a group's matching descendants are added before the group itself,
				// and the root is never checked. Example: a FrameLayout tagged "2" holding an
				// ImageView tagged "2" yields [ImageView, FrameLayout].
				viewsWithTag.addAll(collectViewsWithTag((ViewGroup) child, tag));
			}
			final Object childTag = child.getTag();
			if (childTag != null && childTag.equals(tag)) {
				viewsWithTag.add(child);
			}
		}
		return viewsWithTag;
	}
}

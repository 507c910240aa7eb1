package zalnovel.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import zalnovel.ui.view.ViewPagesAdapter;
import zalnovel.zema.R;

/**
 * Three onboarding pages. The skip button closes them and turns into OK on the last page.
 */
public class OnboardActivity extends AppCompatActivity {

	Button skipButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onboard);
		skipButton = findViewById(R.id.skip_button);
		skipButton.setOnClickListener(new OnboardCloseListener(this));
		String[] pages = getResources().getStringArray(R.array.onboard_pages);
		TextView[] views = new TextView[pages.length];
		for (int i = 0; i < pages.length; i++) {
			views[i] = new TextView(this);
			views[i].setGravity(Gravity.CENTER);
			views[i].setText(pages[i]);
		}
		ViewPager pager = findViewById(R.id.onboard_pager);
		pager.setAdapter(new ViewPagesAdapter(pages, views));
		pager.addOnPageChangeListener(new OnboardPageListener(this));
	}
}

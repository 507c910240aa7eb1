package zalnovel.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
		ViewPager pager = findViewById(R.id.onboard_pager);
		pager.setAdapter(new PagerAdapter() {
			@NonNull
			@Override
			public Object instantiateItem(@NonNull ViewGroup container, int position) {
				TextView page = new TextView(OnboardActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setText(pages[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object page) {
				container.removeView((View) page);
			}

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(@NonNull View view, @NonNull Object page) {
				return view == page;
			}
		});
		pager.addOnPageChangeListener(new OnboardPageListener(this));
	}
}

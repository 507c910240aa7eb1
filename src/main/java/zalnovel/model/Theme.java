package zalnovel.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.material.tabs.TabLayout;

import java.util.Map;

import zalnovel.core.CurrentNetworkProvider;

/**
 * The current network's colours, looked up by key: "primario" (primary), "secundario" (secondary).
 * The static helpers paint with the current theme and leave the views alone while none is set.
 */
public class Theme {

	@JsonProperty("colors") private Map<String, String> colors;

	Theme() {
	}

	private Theme(Map<String, String> colors) {
		this.colors = colors;
	}

	/**
	 * Null while the network has no colours yet.
	 */
	public static Theme fromNetwork(Network network) {
		Map<String, String> colors = network.getColors();
		return colors == null || colors.isEmpty() ? null : new Theme(colors);
	}

	public int getPrimaryColor() {
		return getColor("primario");
	}

	public int getSecondaryColor() {
		return getColor("secundario");
	}

	private int getColor(String key) {
		return Color.parseColor(colors.get(key));
	}

	// the current theme's colour for the key, or null without a theme
	private static Integer color(Context context, String key) {
		Theme theme = CurrentNetworkProvider.getTheme(context);
		return theme == null ? null : theme.getColor(key);
	}

	/**
	 * Status bar and, when the activity has one, action bar.
	 */
	public static void apply(Activity activity) {
		styleActivity(activity);
		if (activity instanceof AppCompatActivity)
			styleActionBar(((AppCompatActivity) activity).getSupportActionBar(), null);
	}

	/**
	 * Action bar background in the key's colour; a null key means primary.
	 */
	public static void styleActionBar(ActionBar actionBar, String key) {
		if (actionBar == null)
			return;
		Integer c = color(actionBar.getThemedContext(), key == null ? "primario" : key);
		if (c != null)
			actionBar.setBackgroundDrawable(new ColorDrawable(c));
	}

	/**
	 * Status bar in the primary colour.
	 */
	public static void styleActivity(Activity activity) {
		Integer c = color(activity, "primario");
		if (c != null && Build.VERSION.SDK_INT >= 21)
			activity.getWindow().setStatusBarColor(c);
	}

	/**
	 * Tab indicator and selected tab text in the key's colour.
	 */
	public static void styleTabs(TabLayout tabs, String key) {
		Integer c = color(tabs.getContext(), key);
		if (c != null) {
			tabs.setSelectedTabIndicatorColor(c);
			tabs.setTabTextColors(tabs.getTabTextColors().getDefaultColor(), c);
		}
	}

	public static void applyBackground(View view, String key) {
		Integer c = color(view.getContext(), key);
		if (c != null)
			view.setBackgroundColor(c);
	}

	public static void tintDrawable(Context context, Drawable drawable, String key) {
		Integer c = color(context, key);
		if (c != null)
			drawable.setColorFilter(c, PorterDuff.Mode.SRC_IN);
	}

	public static void applyTextColor(TextView view, String key) {
		Integer c = color(view.getContext(), key);
		if (c != null)
			view.setTextColor(c);
	}
}

/*
 * Turns a network's colour map into Android colours and paints views with them. fromNetwork builds
 * a Theme from a network. The static helpers ask CurrentNetworkProvider for the current theme and
 * leave the view untouched when there is none. Colour strings are parsed with Color.parseColor
 * every time a colour is used.
 */
package zalnovel.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.material.tabs.TabLayout;

import java.util.Map;

import zalnovel.core.CurrentNetworkProvider;

/**
 * The network's colours by key ("primario", "secundario"); the helpers paint with the current one.
 */
public class Theme {

	@JsonProperty("colors") private Map<String, String> colors;

	Theme() {
	}

	private Theme(Map<String, String> colors) {
		this.colors = colors;
	}

	// null while the network has no colours yet
	public static Theme fromNetwork(Network network) {
		Map<String, String> colors = network.getColors();
		// An empty map counts as no colours, so callers get null instead of a Theme that cannot
		// answer.
		return colors == null || colors.isEmpty() ? null : new Theme(colors);
	}

	public int getPrimaryColor() {
		return getColor("primario");
	}

	public int getSecondaryColor() {
		return getColor("secundario");
	}

	private int getColor(String key) {
		// Color.parseColor reads forms such as "#RRGGBB"; for example, "#FF0000" gives opaque red,
		// 0xFFFF0000. A string it cannot read throws IllegalArgumentException.
		return Color.parseColor(colors.get(key));
	}

	private static Integer color(Context context, String key) {
		Theme theme = CurrentNetworkProvider.getTheme(context);
		// Null when the current network has no theme, so each helper skips painting.
		return theme == null ? null : theme.getColor(key);
	}

	public static void apply(AppCompatActivity activity) {
		// Paints the status bar first, then the support action bar with the primary colour.
		styleActivity(activity);
		styleActionBar(activity.getSupportActionBar(), null);
	}

	// a null key means primary
	public static void styleActionBar(ActionBar actionBar, String key) {
		Integer c = color(actionBar.getThemedContext(), key == null ? "primario" : key);
		if (c != null)
			actionBar.setBackgroundDrawable(new ColorDrawable(c));
	}

	// the status bar
	public static void styleActivity(AppCompatActivity activity) {
		Integer c = color(activity, "primario");
		if (c != null)
			activity.getWindow().setStatusBarColor(c);
	}

	public static void styleTabs(TabLayout tabs, String key) {
		Integer c = color(tabs.getContext(), key);
		if (c != null) {
			tabs.setSelectedTabIndicatorColor(c);
			// Keeps the default text colour for unselected tabs and uses the theme colour for the
			// selected one.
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

package zalnovel.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * One entry of the profile menu: a title and an icon.
 */
public class MenuEntry {

	@StringRes private final int titleRes;
	@DrawableRes private final int iconRes;

	public MenuEntry(@StringRes int titleRes, @DrawableRes int iconRes) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
	}

	@StringRes
	public int getTitleRes() {
		return titleRes;
	}

	@DrawableRes
	public int getIconRes() {
		return iconRes;
	}
}

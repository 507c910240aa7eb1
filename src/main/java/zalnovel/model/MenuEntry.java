/*
 * Immutable: both resource ids are final and set only by the constructor.
 */
package zalnovel.model;

/**
 * One entry of the profile menu: a title and an icon.
 */
public class MenuEntry {

	private final int titleRes;
	private final int iconRes;

	public MenuEntry(int titleRes, int iconRes) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public int getIconRes() {
		return iconRes;
	}
}

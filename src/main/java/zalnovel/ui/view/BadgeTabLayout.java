/*
 * TabLayout that hands out a Badge builder for each tab position. Icon, count and visibility are
 * collected on the Badge and reach the tab only when apply is called.
 */
package zalnovel.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * A TabLayout whose tabs show an icon and, when visible, a count badge.
 */
public class BadgeTabLayout extends TabLayout {

    public BadgeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // shown on apply
    public Badge badgeAt(int position) {
        // Each call wraps the tab in a new Badge whose fields start at their defaults (hidden,
        // count 0, icon 0), so every field must be set before apply.
        return new Badge(getTabAt(position));
    }

    public static class Badge {
        private final Tab tab;
        private boolean visible;
        private int count;
        private int icon;

        Badge(Tab tab) {
            this.tab = tab;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void apply() {
            tab.setIcon(icon);
            if (visible) {
                // getOrCreateBadge reuses a badge the tab already has, so applying again updates
                // the number instead of adding a second badge.
                tab.getOrCreateBadge().setNumber(count);
            } else {
                tab.removeBadge();
            }
        }
    }
}

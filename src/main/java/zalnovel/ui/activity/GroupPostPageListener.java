/*
 * Reacts to page changes in the group post pager. It records a tab-click event with the label of
 * the tab at the new position, then shows the floating button only on the first page.
 */
package zalnovel.ui.activity;

import androidx.viewpager.widget.ViewPager;

import app.util.EventTracker;

class GroupPostPageListener implements ViewPager.OnPageChangeListener {
    final GroupPostActivity groupPostActivity;

    GroupPostPageListener(GroupPostActivity groupPostActivity) {
        this.groupPostActivity = groupPostActivity;
    }

    @Override
    public void onPageSelected(int position) {
        // The label is read from the tab layout by position, so tab and page positions must line
        // up.
        EventTracker.track(groupPostActivity,
                "Clique na aba",
                "Nome da aba",
                groupPostActivity.tabLayout.getTabAt(position).getText().toString());
        if (position == 0) {
            groupPostActivity.showFloatingButton();
        } else {
            groupPostActivity.floatingButton.hide();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}

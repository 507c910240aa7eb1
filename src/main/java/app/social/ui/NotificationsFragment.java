/*
 * Shows notifications as permission-filtered tabs with badges, each backed by a list fragment of
 * certain notification types. onViewCreated resets each badge and tags each tab with its starting
 * position. Disabled tabs are then removed, and only after that is the adapter attached, so the
 * page count matches the remaining tabs. Tags, not positions, choose each page's types and the
 * tracked tab name, because removal shifts positions. Pager and tab bar are kept in step through
 * the two listener interfaces, and the notify and refresh methods reach live pages by their pager
 * tags.
 */
package app.social.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.posts.Permissions;
import app.social.ui.NotificationListFragment;
import app.util.EventTracker;
import app.util.NotificationCounter;

import java.util.HashMap;
import java.util.Map;

import zalnovel.core.notification.NotificationTypes;
import zalnovel.model.Theme;
import zalnovel.ui.view.BadgeTabLayout;
import zalnovel.zema.R;

/**
 * Listens to its own pager and tab bar so that swiping and tapping select the same page.
 */
public class NotificationsFragment extends Fragment implements ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {
    private BadgeTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Builds one NotificationListFragment per remaining tab, filtered by the types of that tab's
     * tag.
     */
    private class NotificationsPagerAdapter extends FragmentPagerAdapter {
        public NotificationsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Tag 3 uses the shared group types, and a tag outside 0 to 3 yields null types.
         */
        @Nullable
        private String[] getTabTypes(int tabNo) {
            // the tag holds the tab's original position, before disabled tabs were removed
            switch (((Integer) NotificationsFragment.this.tabLayout.getTabAt(tabNo).getTag()).intValue()) {
                case 0:
                    return new String[]{"announcement_post", "poll_announcement_created"};
                case 1:
                    return new String[]{"activity_mentioned", "announcement_mentioned"};
                case 2:
                    return new String[]{"activity_commented_commented", "activity_commented", "announcement_commented", "activity_liked", "activity_liked_commented", "announcement_liked", "activity_followed_liked", "activity_followed_commented", "announcement_followed_liked"};
                case 3:
                    return NotificationTypes.GROUP_TYPES;
            }
            return null;
        }

        /**
         * Follows the tab bar after removals, so pages and tabs line up one to one.
         */
        public int getCount() {
            return NotificationsFragment.this.tabLayout.getTabCount();
        }

        /**
         * The list gets the current position, while its types come from the tab's tag.
         */
        public Fragment getItem(int tabNo) {
            return NotificationListFragment.newInstance(tabNo, getTabTypes(tabNo));
        }
    }

    /**
     * Receives a tab tag. A value with no case leaves the map empty, but the event is still sent.
     */
    private void trackTabSelection(int position) {
        Map<String, Object> properties = new HashMap(1);
        switch (position) {
            case 0:
                properties.put("Aba", "Comunicados");
                break;
            case 1:
                properties.put("Aba", "Menções à mim");
                break;
            case 2:
                properties.put("Aba", "Interações em publicações");
                break;
            case 3:
                properties.put("Aba", "Grupos");
                break;
            case 4:
                properties.put("Aba", "Todas as notificações");
                break;
        }
        EventTracker.track(getContext(), "Acessar notificações", properties);
    }

    /**
     * Removes tabs from the highest index down, so the lower indices still point at their original
     * tabs. For example, without the group and mention permissions, tabs 3 and then 1 go, leaving
     * tags 0 and 2 at positions 0 and 1.
     */
    private void hideDisabledTabs() {
        if (!Permissions.has("notification.group.tab.view")) {
            this.tabLayout.removeTabAt(3);
        }
        if (!Permissions.has("notification.comments.likes.tab.view")) {
            this.tabLayout.removeTabAt(2);
        }
        if (!Permissions.has("notification.mention.tab.view")) {
            this.tabLayout.removeTabAt(1);
        }
        if (!Permissions.has("notification.announcement.tab.view")) {
            this.tabLayout.removeTabAt(0);
        }
        // With a single tab left, the bar is hidden and only its page shows.
        if (this.tabLayout.getTabCount() == 1) {
            this.tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Positions whose page fragment does not exist yet return null from the lookup and are
     * skipped.
     */
    public void notifyTabFragments(int viewId, String action) {
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + this.viewPager.getId() + ":" + i);
            if (fragment != null && (fragment instanceof NotificationListFragment)) {
                ((NotificationListFragment) fragment).handleAction(action);
            }
        }
    }

    /**
     * Same lookup as notifyTabFragments, but asks each live list to reload.
     */
    public void refreshTabFragments() {
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + this.viewPager.getId() + ":" + i);
            if (fragment != null && (fragment instanceof NotificationListFragment)) {
                ((NotificationListFragment) fragment).refresh();
            }
        }
    }

    @NonNull
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification_tab, container, false);
        this.viewPager = v.findViewById(R.id.notifications_pages);
        this.tabLayout = v.findViewById(R.id.notifications_tabs);
        // Styling is applied as soon as the view is inflated, before tabs are tagged or removed.
        Theme.styleTabs(tabLayout, "primario");
        return v;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Mirrors swipes onto the tab bar. The resulting onTabSelected call moves the pager to the
     * page it already shows, and logs the visit.
     */
    public void onPageSelected(int position) {
        this.tabLayout.getTabAt(position).select();
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void onTabSelected(TabLayout.Tab tab) {
        // Tracks by the tag, the tab's original position, which stays once tabs are removed.
        this.viewPager.setCurrentItem(tab.getPosition(), true);
        // Tags are set in onViewCreated, so every tab the user can select already carries its
        // Integer position.
        trackTabSelection((Integer) tab.getTag());
    }

    public void onTabUnselected(TabLayout.Tab tab) {
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A limit of 5 keeps every tab's page alive, so the tag lookups in the notify and refresh
        // methods can find each one.
        this.viewPager.setOffscreenPageLimit(5);
        this.viewPager.addOnPageChangeListener(this);
        this.tabLayout.addOnTabSelectedListener(this);
        int tabCount = this.tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            setTabBadge(i, 0);
            // Tags are assigned before hideDisabledTabs shifts positions, and badge icons are
            // chosen by these original positions.
            this.tabLayout.getTabAt(i).setTag(i);
        }
        hideDisabledTabs();
        // Attached after the removals, so getCount reads the final tab count.
        this.viewPager.setAdapter(new NotificationsPagerAdapter(getChildFragmentManager()));
        NotificationCounter.reset();
    }

    /**
     * A count of 0 hides the badge and clears its number. Any other count shows it. Both paths
     * reset the icon for that position.
     */
    public void setTabBadge(int position, int badgeCount) {
        if (badgeCount == 0) {
            BadgeTabLayout.Badge tabBadge = this.tabLayout.badgeAt(position);
            tabBadge.setVisible(false);
            tabBadge.setCount(0);
            tabBadge.setIcon(getTabIcon(position));
            tabBadge.apply();
            return;
        }
        BadgeTabLayout.Badge tabBadge = this.tabLayout.badgeAt(position);
        tabBadge.setVisible(true);
        tabBadge.setIcon(getTabIcon(position));
        tabBadge.setCount(badgeCount);
        tabBadge.apply();
    }

    @DrawableRes
    private int getTabIcon(int position) {
        switch (position) {
            case 0:
                return R.drawable.notification_tab_annoucements;
            case 1:
                return R.drawable.notification_tab_mention;
            case 2:
                return R.drawable.search_comments_tab_drawable;
            case 3:
                return R.drawable.search_direction_tab_drawable;
            default:
                return R.drawable.notification_tab_all;
        }
    }
}

/*
 * Shows the groups screen as permission-dependent tabbed pages, plus an optional poll menu item
 * with a badge counting unanswered polls. With the mine-tab permission the pager gets
 * GroupsPagerAdapter (groups, optional announcements, pending); without it a single announcements
 * page is shown and the tab bar is hidden. When polls may be viewed, onViewCreated starts a poll
 * fetch whose callbacks set pollCount, and only onLoaded turns the options menu on.
 * onCreateOptionsMenu then builds the badge view, and later callbacks update that view in place.
 */
package app.social.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.posts.Permissions;
import app.posts.PostDispatcher;
import app.social.ui.GroupListFragment;
import app.social.ui.PendingGroupsFragment;

import java.util.List;

import zalnovel.model.Poll;
import zalnovel.model.Theme;
import zalnovel.ui.activity.PollListActivity;
import zalnovel.zema.R;

public class GroupsFragment extends Fragment implements PostDispatcher.LoadCallback {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView pollCountView;
    /**
     * Unanswered poll count. -1 means no poll result has arrived yet, which stops
     * onCreateOptionsMenu from setting up the badge item.
     */
    private int pollCount = -1;

    /**
     * Pager for users with the mine-tab permission: groups first, then announcements when allowed,
     * with pending always last.
     */
    private class GroupsPagerAdapter extends FragmentPagerAdapter {

        /**
         * 3 when announcements are allowed and 2 otherwise, in which case position 1 becomes the
         * pending tab. The permission is checked once, at construction.
         */
        private int tabCount = 3;

        public GroupsPagerAdapter(FragmentManager fm) {
            super(fm);

            if (!Permissions.has("groups.tab.announcement")) {
                tabCount = 2;
            }
        }

        @Override
        public Fragment getItem(int tabNo) {
            switch (tabNo) {
                case 0:
                    return GroupListFragment.newInstance(false, true, "STATUS_ACTIVE", new String[]{});
                case 1:
                    // With only two tabs, position 1 is the pending list, which matches the title
                    // getPageTitle gives it.
                    return tabCount == 3 ? (GroupListFragment.newInstance("STATUS_ACTIVE", new String[]{"ANNOUNCEMENT"})) :
                            (new PendingGroupsFragment());
                case 2:
                    return new PendingGroupsFragment();
            }
            // Not reached for valid positions, since getCount returns at most 3.
            return null;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.groups);
                case 1:
                    return tabCount == 3 ? (getString(R.string.announcements)) :
                            (getString(R.string.group_pending));
                case 2:
                    return getString(R.string.group_pending);
            }
            return "";
        }
    }

    /**
     * Single-page pager used without the mine-tab permission. Every position yields the
     * announcements list and its title.
     */
    private class AnnouncementsPagerAdapter extends FragmentPagerAdapter {

        public AnnouncementsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int tabNo) {
            return GroupListFragment.newInstance("STATUS_ACTIVE", new String[]{"ANNOUNCEMENT"});
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(R.string.announcements);
        }
    }

    @Override
    public void onLoaded(@NonNull List<Poll> polls, int offset) {
        // A result that arrives after the activity is gone or closing is ignored.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // count the polls that have not been answered yet
        this.pollCount = 0;
        for (Poll poll : polls) {
            if (!poll.isAnswered()) {
                this.pollCount++;
            }
        }
        // Before the menu exists, enabling it triggers onCreateOptionsMenu, which now sees
        // pollCount at 0 or more and builds the badge. For example, 5 polls with 2 answered give
        // 3, which is shown as "3".
        if (this.pollCountView == null) {
            setHasOptionsMenu(true);
        } else {
            updatePollCountView();
        }
    }

    @Override
    public void onEmpty() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        this.pollCount = 0;
        // With no badge view yet, the menu stays off, so an empty result adds no poll item. An
        // existing badge is hidden because the count is 0.
        if (this.pollCountView == null) {
            setHasOptionsMenu(false);
        } else {
            updatePollCountView();
        }
    }

    /**
     * Writes the last tab, the pending one. A count of 0 shows the bare pending title. A count of 4
     * shows the title followed by " (4)".
     */
    public void setPendingCount(int count) {
        if (count == 0) {
            // Targets whichever tab is last, which is the pending tab in both GroupsPagerAdapter
            // layouts.
            tabLayout.getTabAt(tabLayout.getTabCount() - 1).setText(getString(R.string.group_pending));
        } else {
            tabLayout.getTabAt(tabLayout.getTabCount() - 1).setText(getString(R.string.group_pending) + " (" + String.valueOf(count) + ")");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The poll item is inflated whenever polls may be viewed, but its badge is set up only
        // once a count exists.
        if (Permissions.has("polls.view")) {
            inflater.inflate(R.menu.poll, menu);
            if (this.pollCount > -1) {
                setupPollMenuItem(menu);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group, container, false);
        viewPager = v.findViewById(R.id.pager);
        // Keeps two pages alive on either side of the current one, which is enough to hold all
        // three tabs at once.
        viewPager.setOffscreenPageLimit(2);
        tabLayout = v.findViewById(R.id.pager_tab);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.poll) {
            PollListActivity.start(getContext());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Permissions.has("groups.tab.mine")) {
            viewPager.setAdapter(new GroupsPagerAdapter(getChildFragmentManager()));
            tabLayout.setupWithViewPager(viewPager);
            Theme.styleTabs(tabLayout,"primario");

        } else {
            viewPager.setAdapter(new AnnouncementsPagerAdapter(getChildFragmentManager()));
            tabLayout.setVisibility(View.GONE);
            // The tab bar is hidden here, so the activity title names the single page instead.
            getActivity().setTitle(R.string.announcements_lite);
        }
        if (Permissions.has("polls.view")) {
            // Results come back through onLoaded, or through onEmpty when there are none.
            new PostDispatcher().fetchUserPolls(getContext(), false, 0, this);
        }
    }

    private void updatePollCountView() {
        // Counts below 1 hide the badge, so a count of 0 shows nothing instead of "0".
        if (this.pollCount < 1) {
            this.pollCountView.setVisibility(View.GONE);
            return;
        }
        this.pollCountView.setText(String.valueOf(this.pollCount));
        this.pollCountView.setVisibility(View.VISIBLE);
    }

    private void setupPollMenuItem(Menu menu) {
        MenuItem pollItem = menu.findItem(R.id.poll);
        // Replaces the plain item with a custom layout. Taps on a custom action view do not reach
        // onOptionsItemSelected, so the click listener is attached directly.
        pollItem.setActionView(R.layout.poll_notification_count);
        View actionView = MenuItemCompat.getActionView(pollItem);
        actionView.setOnClickListener(pollClickListener);

        // Kept so that later poll callbacks can update the badge without rebuilding the menu.
        this.pollCountView = actionView.findViewById(R.id.poll_count);
        updatePollCountView();
    }

    /**
     * Created together with the fragment, so it already exists before any menu is built.
     */
    private final View.OnClickListener pollClickListener = new PollClickListener(this);
}

package app.tabs;

import androidx.fragment.app.Fragment;

import app.ui.fragment.HomeFragment;
import app.ui.fragment.feed.FeedFragment;
import app.ui.fragment.main.ExtraTabFragment;
import app.social.ui.GroupsFragment;
import app.social.ui.NotificationsFragment;
import app.social.ui.ProfileMenuFragment;

/**
 * Maps tab indexes 0 to 5 to a fragment and its tag. getTag and createFragment must keep the same
 * order, or a tag would name a different fragment than the one created.
 */
public class TabFragmentFactory implements b.b.a.FragmentProvider {

    /**
     * Starts at the first tab. An index outside 0 to 5 makes both getTag and createFragment return
     * null.
     */
    private int index = 0;

    public TabFragmentFactory setIndex(int index) {
        // The factory is reused by changing the index. Returning this lets the calls chain.
        this.index = index;
        return this;
    }

    @Override
    public String getTag() {

        switch (index) {
            case 0:
                return HomeFragment.class.getName();
            case 1:
                return GroupsFragment.class.getName();
            case 2:
                return FeedFragment.class.getName();
            case 3:
                return NotificationsFragment.class.getName();
            case 4:
                return ProfileMenuFragment.class.getName();
            case 5:
                return ExtraTabFragment.class.getName();
            default:
                return null;
        }
    }

    @Override
    public Fragment createFragment() {
        switch (index) {
            case 0:
                return HomeFragment.newInstance();
            case 1:
                return new GroupsFragment();
            case 2:
                return FeedFragment.newInstance();
            case 3:
                return new NotificationsFragment();
            case 4:
                return new ProfileMenuFragment();
            case 5:
                return new ExtraTabFragment();
            default:
                return null;
        }
    }
}

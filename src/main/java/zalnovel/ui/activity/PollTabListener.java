/*
 * Tab listener for the poll list that only records an analytics event carrying the selected tab's
 * label; unselect and reselect do nothing.
 */
package zalnovel.ui.activity;

import com.google.android.material.tabs.TabLayout;

import app.util.EventTracker;

class PollTabListener implements TabLayout.OnTabSelectedListener {
    final PollListActivity pollActivity;

    PollTabListener(PollListActivity pollActivity) {
        this.pollActivity = pollActivity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Reselecting the current tab sends no event, since only onTabSelected tracks.
        EventTracker.track(pollActivity,
                "[Enquete] Clique em aba",
                "Aba clicada",
                tab.getText().toString());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

}

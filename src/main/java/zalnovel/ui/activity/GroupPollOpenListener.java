/*
 * Click handler that opens the poll list screen, starting it from the clicked view's own context.
 */
package zalnovel.ui.activity;

import android.view.View;

class GroupPollOpenListener implements View.OnClickListener {
    final GroupActivity groupActivity;

    GroupPollOpenListener(GroupActivity groupActivity) {
        this.groupActivity = groupActivity;
    }

    @Override
    public void onClick(View v) {
        PollListActivity.start(v.getContext());
    }
}

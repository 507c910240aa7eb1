/*
 * Opens the poll list activity using the clicked view's context.
 */
package app.social.ui;

import android.view.View;

import zalnovel.ui.activity.PollListActivity;

class PollClickListener implements View.OnClickListener{
    final GroupsFragment groupsFragment;

    PollClickListener(GroupsFragment groupsFragment) {
        this.groupsFragment = groupsFragment;
    }

    @Override
    public void onClick(View view) {
        PollListActivity.start(view.getContext());
    }
};

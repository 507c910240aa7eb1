/*
 * Result handler for loading a group into RemoveGroupFragment.
 */
package app.group;

import android.widget.Toast;

import app.posts.GroupRepository;

import zalnovel.model.GroupDefault;
import zalnovel.zema.R;

/**
 * Gives the loaded group to the remove screen; without one the screen closes.
 */
class LoadGroupCallback implements GroupRepository.Callback<GroupDefault> {

    final RemoveGroupFragment fragment;

    LoadGroupCallback(RemoveGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(GroupDefault group) {

        // A detached fragment or a destroyed view drops the result, so nothing touches dead UI.
        if (fragment.getActivity() == null || fragment.getView() == null)
            return;

        if (group == null) {
            Toast.makeText(fragment.getContext(), R.string.group_load_error, Toast.LENGTH_SHORT).show();
            fragment.getActivity().finish();
            return;
        }

        // The group is stored on the fragment before bindGroup draws it.
        fragment.group = group;
        fragment.bindGroup(group);

    }

}

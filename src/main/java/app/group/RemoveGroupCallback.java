/*
 * Result handler for a group removal started from RemoveGroupFragment.
 */
package app.group;

import android.app.Activity;
import android.widget.Toast;

import app.posts.GroupRepository;

import zalnovel.zema.R;

/**
 * Ends the removal: on success the screen closes with RESULT_OK, otherwise it stays for a retry.
 */
class RemoveGroupCallback implements GroupRepository.Callback<Boolean> {

    final RemoveGroupFragment fragment;

    RemoveGroupCallback(RemoveGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(Boolean removed) {

        // The progress is dismissed first, even when the activity is gone.
        fragment.dismissProgress();

        final Activity activity = fragment.getActivity();
        if (activity == null)
            return;

        Toast.makeText(activity, removed ? R.string.remove_group_done : R.string.remove_group_error, Toast.LENGTH_SHORT).show();

        if (removed) {
            // RESULT_OK tells the calling screen that the group was removed.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

    }

}

/*
 * Loads the pinned activities through PinnedPostService when the view is created and shows the
 * post inside each one as list rows through FeedFragment.show, or the error text when loading
 * fails. Rows here are display only, since no click handling is set.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import app.posts.PinnedPostService;
import app.ui.fragment.feed.FeedFragment;

import java.util.ArrayList;
import java.util.List;

import zalnovel.model.ActivityItem;
import zalnovel.model.Post;

/**
 * Home tab: the network's pinboard, the posts pinned for everyone.
 */
public class HomeFragment extends ListFragment {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new PinnedPostService().loadActivities(requireContext(), new PinnedPostService.ActivityListListener() {
            @Override
            public void onLoaded(@NonNull List<ActivityItem> activities) {
                List<Post> posts = new ArrayList<>();
                for (ActivityItem item : activities) {
                    // Each activity item yields its post, kept in the order the service returned.
                    posts.add(item.getActivity());
                }
                // FeedFragment.show skips this if the fragment is no longer added.
                FeedFragment.show(HomeFragment.this, posts);
            }

            @Override
            public void onError() {
                // A null list makes show display the error text instead of rows.
                FeedFragment.show(HomeFragment.this, null);
            }
        });
    }
}

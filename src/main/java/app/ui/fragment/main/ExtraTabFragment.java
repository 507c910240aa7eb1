/*
 * Once the list view exists, asks PinnedPostService for the pinned posts of group 0 and hands the
 * result to FeedFragment.show for this fragment; on error it passes null in place of a list,
 * leaving show to present the failure.
 */
package app.ui.fragment.main;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import app.posts.PinnedPostService;
import app.ui.fragment.feed.FeedFragment;

import java.util.List;

import zalnovel.model.Post;

/**
 * Extra tab: the pinned posts of every group (group 0).
 */
public class ExtraTabFragment extends ListFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started from onViewCreated, so each newly created view starts its own load.
        new PinnedPostService().loadPinnedPosts(requireContext(), 0, new PinnedPostService.PinnedPostsListener() {
            @Override
            public void onLoaded(@NonNull List<Post> posts) {
                FeedFragment.show(ExtraTabFragment.this, posts);
            }

            @Override
            public void onError() {
                FeedFragment.show(ExtraTabFragment.this, null);
            }
        });
    }
}

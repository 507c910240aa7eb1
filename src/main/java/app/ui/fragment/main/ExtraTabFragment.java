package app.ui.fragment.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import app.posts.PinnedPostService;
import app.posts.PostUtils;

import java.util.ArrayList;
import java.util.List;

import zalnovel.model.Post;
import zalnovel.zema.R;

/**
 * Extra tab: the pinned posts of every group (group 0).
 */
public class ExtraTabFragment extends ListFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new PinnedPostService().loadPinnedPosts(requireContext(), 0, new PinnedPostService.PinnedPostsListener() {
            @Override
            public void onLoaded(@NonNull List<Post> posts) {
                List<CharSequence> texts = new ArrayList<>();
                for (Post post : posts) {
                    texts.add(PostUtils.toSpanned(post.getText()));
                }
                if (isAdded()) {
                    setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, texts));
                }
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    setEmptyText(getString(R.string.error_default));
                    setListShown(true);
                }
            }
        });
    }
}

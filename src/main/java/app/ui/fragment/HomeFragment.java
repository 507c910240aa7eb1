package app.ui.fragment;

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

import zalnovel.model.ActivityItem;
import zalnovel.zema.R;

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
                List<CharSequence> texts = new ArrayList<>();
                for (ActivityItem item : activities) {
                    texts.add(PostUtils.toSpanned(item.getActivity().getText()));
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

package app.ui.fragment.feed;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.activeandroid.query.Select;

import app.posts.PostUtils;

import java.util.ArrayList;
import java.util.List;

import zalnovel.model.Post;
import zalnovel.ui.activity.PostDetailActivity;

/**
 * Feed tab: the posts of the local store, newest first; a post opens its detail.
 */
public class FeedFragment extends ListFragment {

    private List<Post> posts;

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        posts = new Select().from(Post.class).orderBy("date DESC").execute();
        List<CharSequence> texts = new ArrayList<>();
        for (Post post : posts) {
            texts.add(PostUtils.toSpanned(post.getText()));
        }
        setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, texts));
    }

    @Override
    public void onListItemClick(@NonNull ListView list, @NonNull View view, int position, long id) {
        PostDetailActivity.start(requireContext(), true, posts.get(position), true);
    }
}

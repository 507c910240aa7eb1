/*
 * Lists the stored posts that have a positive actionId, newest first, and opens a post's detail on
 * tap. show is shared with other list fragments: it turns posts into formatted text rows, or shows
 * the error text for null, and does nothing once the fragment is detached. The queried list is
 * kept in posts so a tap position maps back to its Post.
 */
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
import zalnovel.zema.R;

/**
 * Feed tab: the posts of the local store that are on the server, newest first; a post opens its detail.
 */
public class FeedFragment extends ListFragment {

    /**
     * Same order as the rows, used by onListItemClick.
     */
    private List<Post> posts;

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    // The posts as the list's rows, or the error text when posts is null
    public static void show(ListFragment fragment, @Nullable List<Post> posts) {
        // A callback can arrive after the fragment is detached, when it has no context for
        // building rows.
        if (!fragment.isAdded()) {
            return;
        }
        if (posts == null) {
            fragment.setEmptyText(fragment.getString(R.string.error_default));
            // Shows the list area so the empty text replaces the loading indicator.
            fragment.setListShown(true);
            return;
        }
        List<CharSequence> texts = new ArrayList<>();
        for (Post post : posts) {
            // Each row is the post's text run through PostUtils formatting and then turned into a
            // styled span.
            texts.add(PostUtils.toSpanned(PostUtils.formatPostText(fragment.requireContext(), post.getText())));
        }
        fragment.setListAdapter(new ArrayAdapter<>(fragment.requireContext(), android.R.layout.simple_list_item_1, texts));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The query result is kept in posts before being shown, so clicks index the same list.
        show(this, posts = new Select().from(Post.class).where("actionId > 0").orderBy("date DESC").execute());
    }

    @Override
    public void onListItemClick(@NonNull ListView list, @NonNull View view, int position, long id) {
        // position indexes posts, which holds the rows in the order shown.
        PostDetailActivity.start(requireContext(), true, posts.get(position), true);
    }
}

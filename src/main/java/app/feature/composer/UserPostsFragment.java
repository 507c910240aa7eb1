/*
 * Lists one user's posts. newInstance stores the user id in the arguments. onViewCreated fetches
 * the posts through a Jackson-backed service and hands the filled list to FeedFragment.show. A tap
 * opens the post at that position.
 */
package app.feature.composer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import app.api.ApiFactory;
import app.api.model.Page;
import app.ui.fragment.feed.FeedFragment;
import app.util.JsonMapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

import zalnovel.model.Post;
import zalnovel.ui.activity.Background;
import zalnovel.ui.activity.PostDetailActivity;

/**
 * A user's posts, newest first, as the server has them; a post opens its detail.
 */
public class UserPostsFragment extends ListFragment {

    /**
     * Filled once loading finishes; list positions index into it.
     */
    private final List<Post> posts = new ArrayList<>();

    /**
     * Declared here and built by ApiFactory with the shared JsonMapper, so posts parse with the
     * same mapper PostParser uses.
     */
    interface Api {
        @GET("users/{userId}/activities")
        Call<Page<Post>> getPosts(@Path("userId") int userId);
    }

    public static UserPostsFragment newInstance(int userId) {
        UserPostsFragment fragment = new UserPostsFragment();
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application context is captured so the background work holds no reference to the
        // fragment's activity.
        Context app = requireContext().getApplicationContext();
        int userId = requireArguments().getInt("userId");
        Background.run(() -> ApiFactory.create(Api.class, app, JacksonConverterFactory.create(JsonMapper.get()))
                .getPosts(userId).execute().body().getItems(), loaded -> {
            // A null result adds nothing, yet the list is still shown, empty.
            if (loaded != null) {
                posts.addAll(loaded);
            }
            FeedFragment.show(this, posts);
        });
    }

    @Override
    public void onListItemClick(@NonNull ListView list, @NonNull View view, int position, long id) {
        PostDetailActivity.start(requireContext(), true, posts.get(position), true);
    }
}

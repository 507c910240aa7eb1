package app.ui.fragment.interaction;

import android.content.Context;

import androidx.annotation.NonNull;

import app.api.ActivityService;
import app.api.ApiFactory;
import app.util.JsonMapper;

import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Who shared the activity, with the text they shared it with.
 */
public class SharesFragment extends InteractionListFragment {

    public static SharesFragment newInstance(int activityRemoteId) {
        return withActivity(new SharesFragment(), activityRemoteId);
    }

    @Override
    void load(@NonNull Context context, int activityRemoteId) {
        enqueue(ApiFactory.create(ActivityService.class, context, JacksonConverterFactory.create(JsonMapper.get())).getShares(activityRemoteId),
                post -> add(post.getAuthor(), post.getText()));
    }
}

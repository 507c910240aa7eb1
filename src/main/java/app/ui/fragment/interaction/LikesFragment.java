package app.ui.fragment.interaction;

import android.content.Context;

import androidx.annotation.NonNull;

import app.api.ActivityService;
import app.api.ApiFactory;
import app.util.JsonMapper;

import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Who liked the activity.
 */
public class LikesFragment extends InteractionListFragment {

    public static LikesFragment newInstance(int activityRemoteId) {
        return withActivity(new LikesFragment(), activityRemoteId);
    }

    @Override
    void load(@NonNull Context context, int activityRemoteId) {
        enqueue(ApiFactory.create(ActivityService.class, context, JacksonConverterFactory.create(JsonMapper.get())).getLikes(activityRemoteId),
                like -> add(like.getUser(), null));
    }
}

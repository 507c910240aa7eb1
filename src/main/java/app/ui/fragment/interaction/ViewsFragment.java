package app.ui.fragment.interaction;

import android.content.Context;

import androidx.annotation.NonNull;

import app.api.ActivityService;
import app.api.ApiFactory;
import app.util.JsonMapper;

import java.text.SimpleDateFormat;
import java.util.Locale;

import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Who viewed the activity, when and from where.
 */
public class ViewsFragment extends InteractionListFragment {

    public static ViewsFragment newInstance(int activityRemoteId) {
        return withActivity(new ViewsFragment(), activityRemoteId);
    }

    @Override
    void load(@NonNull Context context, int activityRemoteId) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        enqueue(ApiFactory.create(ActivityService.class, context, JacksonConverterFactory.create(JsonMapper.get())).getViews(activityRemoteId),
                view -> add(view.getUser(), view.describeView(context, format)));
    }
}

/*
 * Loads the activity's views in one request through enqueue and adds one row per view, with the
 * viewer and the text describeView builds.
 */
package app.ui.fragment.interaction;

import android.content.Context;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Who viewed the activity, when and from where.
 */
public class ViewsFragment extends InteractionListFragment {

    public static ViewsFragment newInstance(int activityRemoteId) {
        return withActivity(new ViewsFragment(), activityRemoteId);
    }

    @Override
    void load(@NonNull Context context, int activityRemoteId) {
        // One formatter per load, shared by every row's describeView call and using the device
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        enqueue(api(context).getViews(activityRemoteId), view -> add(view.getUser(), view.describeView(context, format)));
    }
}

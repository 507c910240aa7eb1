/*
 * Lists the group invites to the signed-in user and the join requests to the groups they are
 * active in, and lets each be accepted or declined in a dialog. load gathers both kinds on a
 * shared background executor, building a label per row and a pair of group id and user id, and
 * show puts them on screen and reports the count to the parent GroupsFragment. answer sends the
 * chosen call on the same executor and then reloads, so the list always reflects the server after
 * an answer.
 */
package app.social.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.ApiFactory;
import app.api.GroupService;
import app.util.ErrorLogger;
import app.util.JsonMapper;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.converter.jackson.JacksonConverterFactory;
import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.GroupDefault;
import zalnovel.zema.R;

/**
 * Group invites and requests to join the user's groups, accepted or declined from a dialog.
 */
public class PendingGroupsFragment extends Fragment {

    /**
     * One static thread runs every load and answer in order, across instances too.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // group id and user id of each row; the user is the signed-in one for an invite
    private final List<int[]> pending = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        ListView list = view.findViewById(R.id.list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        ((TextView) view.findViewById(R.id.empty)).setText(R.string.group_pending_empty);
        list.setEmptyView(view.findViewById(R.id.empty));
        view.findViewById(R.id.create_group_button).setVisibility(View.GONE);
        // The dialog shows the row's label; pending.get(position) matches it because show fills
        // pending and the adapter in the same order.
        list.setOnItemClickListener((parent, v, position, id) -> new AlertDialog.Builder(getContext())
                .setMessage(adapter.getItem(position))
                .setPositiveButton(R.string.group_pending_accept, (dialog, which) -> answer(pending.get(position), true))
                .setNegativeButton(R.string.group_pending_decline, (dialog, which) -> answer(pending.get(position), false))
                .show());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        Context context = getContext().getApplicationContext();
        executor.execute(() -> {
            List<int[]> rows = new ArrayList<>();
            List<String> labels = new ArrayList<>();
            try {
                // With no kept user this throws a NullPointerException, caught below as a
                // RuntimeException, and an empty list is shown.
                int me = CurrentNetworkProvider.getCurrentUser(context).getRemoteId();
                // Two clients: one parses group lists into models, the other returns join-request
                // pages as raw JSON.
                GroupService models = ApiFactory.create(GroupService.class, context, JacksonConverterFactory.create(JsonMapper.get()));
                GroupService json = ApiFactory.create(GroupService.class, context);
                for (GroupDefault group : models.getMyGroups("STATUS_INVITED").execute().body().getItems()) {
                    rows.add(new int[]{group.getGroupId(), me});
                    labels.add(context.getString(R.string.group_invite_row, group.getName()));
                }
                // Requests are read page by page; a group the user does not run refuses them.
                for (GroupDefault group : models.getMyGroups("STATUS_ACTIVE").execute().body().getItems()) {
                    // count starts at 1 only to enter the loop; it is then the server's total.
                    // offset grows by one per item read, e.g. total 3: a page of 2 moves offset to
                    // 2, the next page of 1 moves it to 3 and the loop ends.
                    for (int offset = 0, count = 1; offset < count; ) {
                        JsonObject page = json.getJoinRequests(group.getGroupId(), offset).execute().body();
                        // A missing body or an empty page also ends this group's loop, so a short
                        // server count cannot loop forever.
                        if (page == null || page.getAsJsonArray("items").size() == 0)
                            break;
                        count = page.get("count").getAsInt();
                        for (JsonElement item : page.getAsJsonArray("items")) {
                            JsonObject user = item.getAsJsonObject().getAsJsonObject("user");
                            rows.add(new int[]{group.getGroupId(), user.get("id").getAsInt()});
                            labels.add(context.getString(R.string.group_request_row, user.get("display_name").getAsString(), group.getName()));
                            offset++;
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Rows gathered before an error are still shown.
                ErrorLogger.log(e);
            }
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> show(rows, labels));
        });
    }

    private void show(List<int[]> rows, List<String> labels) {
        // Results that arrive after the view is gone are dropped.
        if (getView() == null)
            return;
        pending.clear();
        pending.addAll(rows);
        adapter.clear();
        // The parent must be a GroupsFragment; it receives the number of pending rows.
        adapter.addAll(labels);
        ((GroupsFragment) getParentFragment()).setPendingCount(rows.size());
    }

    // Accepting makes the user an active member; declining removes the membership
    private void answer(int[] row, boolean accept) {
        Context context = getContext().getApplicationContext();
        GroupService service = ApiFactory.create(GroupService.class, context);
        JsonObject body = new JsonObject();
        // The body is built either way but only the accept call sends it.
        body.addProperty("status", "STATUS_ACTIVE");
        Call<ResponseBody> call = accept ? service.updateMemberStatus(row[0], row[1], body) : service.removeMember(row[0], row[1]);
        executor.execute(() -> {
            boolean done = false;
            try {
                done = call.execute().isSuccessful();
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
            // A final copy of done, needed for use inside the UI-thread lambda.
            boolean answered = done;
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    if (!answered)
                        Toast.makeText(context, R.string.group_pending_error, Toast.LENGTH_SHORT).show();
                    // The list reloads whether the answer succeeded or not, so a failed row stays
                    // visible.
                    load();
                });
        });
    }
}

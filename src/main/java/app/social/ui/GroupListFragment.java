/*
 * Lists the user's groups that have one status, filtered by type, and opens a group when its row
 * is tapped. onResume reads the arguments set by newInstance, fetches the groups on a background
 * thread, filters them there, and hands the result to show on the UI thread. show keeps the groups
 * list and the adapter's names in the same order, which the click listener relies on to map a row
 * position to a group. An optional button opens group creation.
 */
package app.social.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import app.api.ApiFactory;
import app.api.GroupService;
import app.util.ErrorLogger;
import app.util.JsonMapper;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;
import zalnovel.model.GroupDefault;
import zalnovel.model.ItemList;
import zalnovel.ui.activity.GroupActivity;
import zalnovel.ui.activity.GroupCreateActivity;
import zalnovel.zema.R;

/**
 * The user's groups of one status and the given types (any when none); reloaded when shown.
 */
public class GroupListFragment extends Fragment {

    /**
     * Parallel to the adapter's rows: index i here is the group whose name is row i.
     */
    private final List<GroupDefault> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    // announcements: listed when no type is given; create: the list offers to create a group
    public static GroupListFragment newInstance(boolean announcements, boolean create, String status, String[] types) {
        Bundle args = new Bundle();
        args.putBoolean("announcements", announcements);
        args.putBoolean("create", create);
        args.putString("status", status);
        args.putStringArray("types", types);
        GroupListFragment fragment = new GroupListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static GroupListFragment newInstance(String status, String[] types) {
        // Announcements are listed and no create button is shown.
        return newInstance(true, false, status, types);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        ListView list = view.findViewById(R.id.list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setEmptyView(view.findViewById(R.id.empty));
        // The position indexes groups directly, valid because show fills groups and the adapter
        // from the same list.
        list.setOnItemClickListener((parent, v, position, id) ->
                GroupActivity.start(getContext(), groups.get(position).getGroupId()));

        View create = view.findViewById(R.id.create_group_button);
        create.setVisibility(getArguments().getBoolean("create") ? View.VISIBLE : View.GONE);
        create.setOnClickListener(v -> startActivity(GroupCreateActivity.intent(getContext(), 0)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The application context is taken on the UI thread and only it is used by the background
        // request.
        Context context = getContext().getApplicationContext();
        List<String> types = Arrays.asList(getArguments().getStringArray("types"));
        boolean announcements = getArguments().getBoolean("announcements");
        String status = getArguments().getString("status");

        // Each resume starts its own executor, so the list is fetched again on every return to the
        // fragment.
        Executors.newSingleThreadExecutor().execute(() -> {
            List<GroupDefault> found = new ArrayList<>();
            try {
                Response<ItemList<GroupDefault>> response = ApiFactory.create(GroupService.class, context,
                        JacksonConverterFactory.create(JsonMapper.get())).getMyGroups(status).execute();
                // With no types, every group is kept except ANNOUNCEMENT ones when announcements
                // is false; with types, only listed types are kept, e.g. types ["CLUB"] keeps a
                // CLUB group and drops an ANNOUNCEMENT one whatever announcements says. A failed
                // response keeps nothing.
                if (response.isSuccessful())
                    for (GroupDefault group : response.body().getItems())
                        if (types.isEmpty() ? announcements || !"ANNOUNCEMENT".equals(group.getType()) : types.contains(group.getType()))
                            found.add(group);
            } catch (IOException e) {
                // On a network error found stays empty, so show clears the list and the empty view
                // appears.
                ErrorLogger.log(e);
            }
            // A fragment detached while the request ran has no activity, and its result is
            // dropped.
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> show(found));
        });
    }

    /**
     * Replaces both the groups and the row names so positions stay aligned.
     */
    private void show(List<GroupDefault> found) {
        groups.clear();
        groups.addAll(found);
        adapter.clear();
        for (GroupDefault group : found)
            adapter.add(group.getName());
    }
}

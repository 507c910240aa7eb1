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
 * The user's groups with one membership status, limited to the given types (all types when none
 * is given). Reloaded each time it shows, so created, edited and removed groups appear at once.
 */
public class GroupListFragment extends Fragment {

    private static final String ARG_ANNOUNCEMENTS = "zalnovel.extra.groupList.ANNOUNCEMENTS";
    private static final String ARG_CREATE = "zalnovel.extra.groupList.CREATE";
    private static final String ARG_STATUS = "zalnovel.extra.groupList.STATUS";
    private static final String ARG_TYPES = "zalnovel.extra.groupList.TYPES";

    private final List<GroupDefault> groups = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * @param announcements whether announcement boards are listed when no type is given
     * @param create        whether the list offers to create a group
     */
    public static GroupListFragment newInstance(boolean announcements, boolean create, String status, String[] types) {
        final Bundle args = new Bundle();
        args.putBoolean(ARG_ANNOUNCEMENTS, announcements);
        args.putBoolean(ARG_CREATE, create);
        args.putString(ARG_STATUS, status);
        args.putStringArray(ARG_TYPES, types);
        final GroupListFragment fragment = new GroupListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static GroupListFragment newInstance(String status, String[] types) {
        return newInstance(true, false, status, types);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        final ListView list = view.findViewById(R.id.list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setEmptyView(view.findViewById(R.id.empty));
        list.setOnItemClickListener((parent, v, position, id) ->
                GroupActivity.start(getContext(), groups.get(position).getGroupId()));

        final View create = view.findViewById(R.id.create_group_button);
        create.setVisibility(getArguments().getBoolean(ARG_CREATE) ? View.VISIBLE : View.GONE);
        create.setOnClickListener(v -> startActivity(GroupCreateActivity.intent(getContext(), 0)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Context context = getContext().getApplicationContext();
        final List<String> types = Arrays.asList(getArguments().getStringArray(ARG_TYPES));
        final boolean announcements = getArguments().getBoolean(ARG_ANNOUNCEMENTS);
        final String status = getArguments().getString(ARG_STATUS);

        Executors.newSingleThreadExecutor().execute(() -> {
            final List<GroupDefault> found = new ArrayList<>();
            try {
                final Response<ItemList<GroupDefault>> response = ApiFactory.create(GroupService.class, context,
                        JacksonConverterFactory.create(JsonMapper.get())).getMyGroups(status).execute();
                if (response.isSuccessful())
                    for (GroupDefault group : response.body().getItems())
                        if (types.isEmpty() ? announcements || !"ANNOUNCEMENT".equals(group.getType()) : types.contains(group.getType()))
                            found.add(group);
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
            if (getActivity() != null)
                getActivity().runOnUiThread(() -> show(found));
        });
    }

    private void show(List<GroupDefault> found) {
        if (adapter == null)
            return;
        groups.clear();
        groups.addAll(found);
        adapter.clear();
        for (GroupDefault group : found)
            adapter.add(group.getName());
    }
}

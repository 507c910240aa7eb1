/*
 * Picks a publishing target for a fragment, with request code 86. onCreate fetches the user's
 * groups off the main thread and stores each through GroupRepository. show lists their names, with
 * a null entry in front unless groupsOnly is set. A tap returns the picked entry's name and id
 * with RESULT_OK.
 */
package zalnovel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiFactory;
import app.api.GroupService;
import app.posts.GroupRepository;
import app.util.JsonMapper;
import retrofit2.converter.jackson.JacksonConverterFactory;
import zalnovel.model.GroupDefault;
import zalnovel.zema.R;

/**
 * Where to publish: in public (name null, id -1) or in one of the user's groups.
 */
public class GroupPickerActivity extends AppCompatActivity {

    private static final String EXTRA_GROUPS_ONLY = "zalnovel.extra.groupPicker.GROUPS_ONLY";

    // unless groupsOnly, "public" comes first
    public static void startForResult(Fragment fragment, boolean groupsOnly) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), GroupPickerActivity.class)
                .putExtra(EXTRA_GROUPS_ONLY, groupsOnly), 86);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_picker);

        Background.run(() -> {
            List<GroupDefault> groups = new ArrayList<>();
            // A null body or items list throws inside the request, so the callback gets null and
            // an empty list is shown.
            for (GroupDefault group : ApiFactory.create(GroupService.class, this,
                    JacksonConverterFactory.create(JsonMapper.get())).getMyGroups(null).execute().body().getItems()) {
                groups.add(GroupRepository.store(group));
            }
            return groups;
        }, groups -> show(groups == null ? new ArrayList<>() : groups));
    }

    /**
     * The status text is set before the null entry is added, so the empty message reflects real
     * groups only. With groupsOnly off, an empty fetch still offers public.
     */
    private void show(List<GroupDefault> groups) {
        ((TextView) findViewById(R.id.group_picker_status)).setText(groups.isEmpty() ? getString(R.string.group_picker_empty) : "");
        // null is "public"
        if (!getIntent().getBooleanExtra(EXTRA_GROUPS_ONLY, false)) {
            groups.add(0, null);
        }
        List<String> names = new ArrayList<>();
        for (GroupDefault group : groups) {
            names.add(group == null ? getString(R.string.to_public) : group.getName());
        }

        ListView list = findViewById(R.id.group_picker_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // names and groups share positions, the leading null included, so position indexes groups
        // directly.
        list.setOnItemClickListener((parent, view, position, id) -> {
            GroupDefault group = groups.get(position);
            setResult(RESULT_OK, new Intent()
                    .putExtra("zalnovel.result.extra.GROUP_REMOTE_NAME", group == null ? null : group.getName())
                    .putExtra("zalnovel.result.extra.GROUP_REMOTE_ID", group == null ? -1 : group.getGroupId()));
            finish();
        });
    }
}

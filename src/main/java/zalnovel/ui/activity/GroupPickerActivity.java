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
import java.util.concurrent.Executors;

import app.api.ApiFactory;
import app.api.GroupService;
import app.posts.GroupRepository;
import app.util.ErrorLogger;
import app.util.JsonMapper;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;
import zalnovel.model.GroupDefault;
import zalnovel.model.ItemList;
import zalnovel.zema.R;

/**
 * Where to publish: in public (name null, id -1) or in one of the user's groups, which are kept
 * locally for the composer.
 */
public class GroupPickerActivity extends AppCompatActivity {

    private static final String EXTRA_GROUPS_ONLY = "zalnovel.extra.groupPicker.GROUPS_ONLY";

    /**
     * Unless groupsOnly, "public" is offered first.
     */
    public static void startForResult(Fragment fragment, boolean groupsOnly) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), GroupPickerActivity.class)
                .putExtra(EXTRA_GROUPS_ONLY, groupsOnly), 86);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_picker);

        Executors.newSingleThreadExecutor().execute(() -> {
            List<GroupDefault> groups = new ArrayList<>();
            try {
                Response<ItemList<GroupDefault>> response = ApiFactory.create(GroupService.class, this,
                        JacksonConverterFactory.create(JsonMapper.get())).getMyGroups(null).execute();
                if (response.isSuccessful()) {
                    for (GroupDefault group : response.body().getItems()) {
                        groups.add(GroupRepository.store(group));
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            runOnUiThread(() -> show(groups));
        });
    }

    private void show(List<GroupDefault> groups) {
        if (isFinishing()) {
            return;
        }
        boolean offerPublic = !getIntent().getBooleanExtra(EXTRA_GROUPS_ONLY, false);
        List<String> names = new ArrayList<>();
        if (offerPublic) {
            names.add(getString(R.string.to_public));
        }
        for (GroupDefault group : groups) {
            names.add(group.getName());
        }
        ((TextView) findViewById(R.id.group_picker_status)).setText(groups.isEmpty() ? getString(R.string.group_picker_empty) : "");

        ListView list = findViewById(R.id.group_picker_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            GroupDefault group = offerPublic ? (position == 0 ? null : groups.get(position - 1)) : groups.get(position);
            setResult(RESULT_OK, new Intent()
                    .putExtra("zalnovel.result.extra.GROUP_REMOTE_NAME", group == null ? null : group.getName())
                    .putExtra("zalnovel.result.extra.GROUP_REMOTE_ID", group == null ? -1 : group.getGroupId()));
            finish();
        });
    }
}

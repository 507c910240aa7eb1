/*
 * Two-page flow for creating or editing a group. onCreate loads the group for a positive remote id
 * or builds a new SINGLE, searchable one. showSteps puts it in a pager with an edit page and a
 * review page, which reach it through GroupHost. Submitting on the edit page validates the title
 * and opens GroupVisibilityActivity, whose result sets type, privacy and search and moves to
 * review. Submitting on review uploads a local photo first, then send creates or updates the group
 * and stores the server's copy.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import app.api.ApiFactory;
import app.api.GroupService;
import app.api.model.GroupBody;
import app.group.GroupEditFragment;
import app.group.GroupFragment;
import app.group.ReviewGroupFragment;
import app.posts.AttachmentUploader;
import app.posts.GroupRepository;
import app.util.JsonMapper;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;
import zalnovel.model.GroupDefault;
import zalnovel.zema.R;

/**
 * Creates or edits a group: edit page, visibility screen, then the review page sends it.
 */
public class GroupCreateActivity extends AppCompatActivity implements GroupFragment.GroupHost, AttachmentUploader.Callback {

    private static final String EXTRA_REMOTE_ID = "zalnovel.extra.groupCreate.REMOTE_ID";
    private static final int REQUEST_VISIBILITY = 1;

    private ViewPager pager;
    /**
     * The single object both pages read and edit through getGroup; it is null until showSteps
     * runs, so isValid and onSubmit depend on the pager being set up.
     */
    private GroupDefault group;

    // remote id 0 creates a group
    public static Intent intent(Context context, int remoteId) {
        return new Intent(context, GroupCreateActivity.class).putExtra(EXTRA_REMOTE_ID, remoteId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);
        pager = findViewById(R.id.pager);

        int remoteId = getIntent().getIntExtra(EXTRA_REMOTE_ID, 0);
        setTitle(remoteId > 0 ? R.string.edit_group : R.string.create_group);

        if (remoteId > 0) {
            // The isFinishing check skips building pages if the user left before the load
            // returned.
            GroupRepository.loadGroup(remoteId, loaded -> {
                if (loaded == null) {
                    Toast.makeText(this, R.string.group_load_error, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (!isFinishing())
                    showSteps(loaded);
            });
        } else {
            GroupDefault created = new GroupDefault();
            created.setType("SINGLE");
            created.setSearch(true);
            showSteps(created);
        }
    }

    private void showSteps(GroupDefault gd) {
        group = gd;
        // the old adapter behaviour tells the review page when it shows
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new GroupEditFragment() : new ReviewGroupFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    @Override
    public boolean isValid() {
        // Only the title is checked; an empty or null title shows a toast and returns false.
        boolean valid = !TextUtils.isEmpty(group.getTitle());
        if (!valid)
            Toast.makeText(this, R.string.create_group_name_required, Toast.LENGTH_SHORT).show();
        return valid;
    }

    @Override
    public GroupDefault getGroup() {
        return group;
    }

    @Override
    public void onSubmit() {
        // Page 0 goes on to visibility only after validation. On review, a photo whose path
        // doesn't start with "http" is treated as a local file and uploaded before send; otherwise
        // send runs at once.
        if (pager.getCurrentItem() == 0) {
            if (isValid())
                startActivityForResult(GroupVisibilityActivity.intent(this, group.getType()), REQUEST_VISIBILITY);
        } else if (group.getPhoto() != null && !group.getPhoto().startsWith("http"))
            AttachmentUploader.upload(this, new File(group.getPhoto()), true, this);
        else
            send();
    }

    @Override
    public void onUploadSuccess(String responseRaw) {
        // The upload reply must be a JSON object with "id" and "url"; the group then refers to the
        // uploaded photo by that id and URL.
        JsonObject record = new JsonParser().parse(responseRaw).getAsJsonObject();
        group.setPhotoId(record.get("id").getAsInt());
        group.setPhoto(record.get("url").getAsString());
        send();
    }

    @Override
    public void onUploadFailed() {
        // The toast is posted to the UI thread, so this callback doesn't depend on which thread
        // the uploader uses.
        runOnUiThread(() -> Toast.makeText(this, R.string.group_image_upload_error, Toast.LENGTH_SHORT).show());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VISIBILITY || resultCode != RESULT_OK)
            return;
        // "PRIVATE" is a single group only its members see
        String visibility = data.getStringExtra(GroupVisibilityActivity.RESULT_VISIBILITY);
        // Only "ANNOUNCEMENT" keeps its own type, and every other value becomes SINGLE. E.g.
        // "PRIVATE" gives SINGLE, private and not searchable; any other value gives public and
        // searchable.
        group.setType("ANNOUNCEMENT".equals(visibility) ? "ANNOUNCEMENT" : "SINGLE");
        group.setPrivacy("PRIVATE".equals(visibility));
        group.setSearch(!"PRIVATE".equals(visibility));
        pager.setCurrentItem(1);
    }

    private void send() {
        Background.run(() -> {
            GroupService service = ApiFactory.create(GroupService.class, this, JacksonConverterFactory.create(JsonMapper.get()));
            GroupBody body = new GroupBody(group);
            // A positive group id updates that group, anything else creates one. A successful
            // reply is stored through GroupRepository.store, and its return value reaches the
            // callback.
            Response<GroupDefault> response = (group.getGroupId() > 0 ? service.updateGroup(group.getGroupId(), body) : service.createGroup(body)).execute();
            return response.isSuccessful() ? GroupRepository.store(response.body()) : null;
        }, saved -> {
            // A null from an error response or exception keeps the screen open for another submit.
            Toast.makeText(this, saved != null ? R.string.create_group_done : R.string.create_group_error, Toast.LENGTH_SHORT).show();
            if (saved != null) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}

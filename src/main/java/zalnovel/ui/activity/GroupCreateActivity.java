package zalnovel.ui.activity;

import android.app.Activity;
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
import java.io.IOException;
import java.util.concurrent.Executors;

import app.api.ApiFactory;
import app.api.GroupService;
import app.api.model.GroupBody;
import app.group.GroupEditFragment;
import app.group.GroupFragment;
import app.group.ReviewGroupFragment;
import app.posts.AttachmentUploader;
import app.posts.GroupRepository;
import app.util.ErrorLogger;
import app.util.JsonMapper;
import retrofit2.Response;
import retrofit2.converter.jackson.JacksonConverterFactory;
import zalnovel.model.GroupDefault;
import zalnovel.zema.R;

/**
 * Creates a group, or edits the one whose remote id it was started with, in three steps: the
 * edit page, the visibility screen, the review page. The review's button sends the group, after
 * uploading a newly picked picture.
 */
public class GroupCreateActivity extends AppCompatActivity implements GroupFragment.GroupHost, AttachmentUploader.Callback {

    private static final String EXTRA_REMOTE_ID = "zalnovel.extra.groupCreate.REMOTE_ID";
    private static final int REQUEST_VISIBILITY = 1;

    private ViewPager pager;
    private GroupDefault group;

    /**
     * A remote id of 0 creates a new group.
     */
    public static Intent intent(Context context, int remoteId) {
        return new Intent(context, GroupCreateActivity.class).putExtra(EXTRA_REMOTE_ID, remoteId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);
        pager = findViewById(R.id.pager);

        final int remoteId = getIntent().getIntExtra(EXTRA_REMOTE_ID, 0);
        setTitle(remoteId > 0 ? R.string.edit_group : R.string.create_group);

        if (remoteId > 0) {
            GroupRepository.loadGroup(remoteId, loaded -> {
                if (loaded == null) {
                    Toast.makeText(this, R.string.group_load_error, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (!isFinishing())
                    showSteps(loaded);
            });
        } else {
            final GroupDefault created = new GroupDefault();
            created.setType("SINGLE");
            created.setSearch(true);
            showSteps(created);
        }
    }

    private void showSteps(GroupDefault gd) {
        group = gd;
        // The old adapter behaviour tells the review page when it is shown, so it binds then.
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
        final boolean valid = group != null && !TextUtils.isEmpty(group.getTitle());
        if (!valid)
            Toast.makeText(this, R.string.create_group_name_required, Toast.LENGTH_SHORT).show();
        return valid;
    }

    @Override
    public GroupDefault getGroup() {
        return group;
    }

    /**
     * From the edit page, on to the visibility screen; from the review page, the group is sent.
     */
    @Override
    public void onSubmit() {
        if (pager.getCurrentItem() == 0) {
            if (isValid())
                startActivityForResult(GroupVisibilityActivity.intent(this, group.getType()), REQUEST_VISIBILITY);
        } else if (group.getPhoto() != null && !group.getPhoto().startsWith("http"))
            AttachmentUploader.upload(this, new File(group.getPhoto()), true, this);
        else
            send();
    }

    /**
     * The uploaded picture's record gives the group its photo id and address.
     */
    @Override
    public void onUploadSuccess(String responseRaw) {
        final JsonObject record = new JsonParser().parse(responseRaw).getAsJsonObject();
        group.setPhotoId(record.get("id").getAsInt());
        group.setPhoto(record.get("url").getAsString());
        send();
    }

    @Override
    public void onUploadFailed() {
        runOnUiThread(() -> Toast.makeText(this, R.string.group_image_upload_error, Toast.LENGTH_SHORT).show());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VISIBILITY || resultCode != Activity.RESULT_OK || data == null)
            return;

        // "PRIVATE" is a single group that only its members see.
        final String visibility = data.getStringExtra(GroupVisibilityActivity.RESULT_VISIBILITY);
        group.setType("ANNOUNCEMENT".equals(visibility) ? "ANNOUNCEMENT" : "SINGLE");
        group.setPrivacy("PRIVATE".equals(visibility));
        group.setSearch(!"PRIVATE".equals(visibility));
        pager.setCurrentItem(1);
    }

    private void send() {
        final GroupDefault gd = group;
        Executors.newSingleThreadExecutor().execute(() -> {
            GroupDefault saved = null;
            try {
                final GroupService service = ApiFactory.create(GroupService.class, this, JacksonConverterFactory.create(JsonMapper.get()));
                final Response<GroupDefault> response = (gd.getGroupId() > 0 ?
                        service.updateGroup(gd.getGroupId(), new GroupBody(gd)) :
                        service.createGroup(new GroupBody(gd))).execute();
                if (response.isSuccessful())
                    saved = GroupRepository.store(response.body());
            } catch (IOException e) {
                ErrorLogger.log(e);
            }
            final boolean done = saved != null;
            runOnUiThread(() -> {
                Toast.makeText(this, done ? R.string.create_group_done : R.string.create_group_error, Toast.LENGTH_SHORT).show();
                if (done) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        });
    }
}

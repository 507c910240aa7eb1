/*
 * Shows one group by the remote id in the extra, which is 0 when absent. load asks GroupRepository
 * for the group and PostDispatcher for its polls at the same time. bindGroup fills the title and
 * texts and reveals the actions, while the poll callbacks show or hide the polls entry. Edit and
 * removal open other screens for result: a RESULT_OK from removal closes this screen, and one from
 * editing reloads it.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import app.posts.GroupRepository;
import app.posts.PostDispatcher;
import zalnovel.model.GroupDefault;
import zalnovel.model.Poll;
import zalnovel.zema.R;

/**
 * A group: its texts, its polls when it has some, and the ways to its posts, edit and removal.
 */
public class GroupActivity extends AppCompatActivity implements PostDispatcher.LoadCallback {

    private static final String EXTRA_REMOTE_ID = "zalnovel.extra.group.REMOTE_ID";
    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_REMOVE = 2;

    private int remoteId;
    /**
     * Null until bindGroup receives a group; the posts click passes it to GroupPostActivity.start,
     * which reads its fields.
     */
    private GroupDefault group;

    public static void start(Context context, int remoteId) {
        context.startActivity(new Intent(context, GroupActivity.class).putExtra(EXTRA_REMOTE_ID, remoteId));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        remoteId = getIntent().getIntExtra(EXTRA_REMOTE_ID, 0);

        findViewById(R.id.group_polls).setOnClickListener(new GroupPollOpenListener(this));
        findViewById(R.id.group_posts).setOnClickListener(v -> GroupPostActivity.start(this, group));
        findViewById(R.id.group_edit).setOnClickListener(v ->
                startActivityForResult(GroupCreateActivity.intent(this, remoteId), REQUEST_EDIT));
        findViewById(R.id.group_remove).setOnClickListener(v ->
                startActivityForResult(RemoveGroupActivity.intent(this, remoteId), REQUEST_REMOVE));

        load();
    }

    private void load() {
        GroupRepository.loadGroup(remoteId, this::bindGroup);
        // Offset 0 asks for the first page of polls; only whether any come back matters here.
        new PostDispatcher().fetchGroupPolls(this, remoteId, 0, this);
    }

    private void bindGroup(GroupDefault gd) {
        // A null group, such as after a failed load, ends the screen after a toast.
        if (gd == null) {
            Toast.makeText(this, R.string.group_load_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        group = gd;
        setTitle(gd.getName());
        ((TextView) findViewById(R.id.group_title)).setText(gd.getName());
        ((TextView) findViewById(R.id.group_description)).setText(gd.getDescription());
        findViewById(R.id.group_actions).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaded(@NonNull List<Poll> polls, int offset) {
        findViewById(R.id.group_polls).setVisibility(polls.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onEmpty() {
        findViewById(R.id.group_polls).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing.
        if (resultCode != RESULT_OK)
            return;
        // A removal closes this screen; any other OK result reloads both the group and its polls.
        if (requestCode == REQUEST_REMOVE)
            finish();
        else
            load();
    }
}

package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import zalnovel.composer.PostComposerFragment;
import zalnovel.model.Post;
import zalnovel.zema.R;

/**
 * Hosts the composer: a new post (the main screen's "zalnovel.COMPOSER_ACTION", the camera action,
 * text or files sent from other apps), an edit or a share. The fragment reads the intent's action
 * itself.
 */
public class PostComposerActivity extends AppCompatActivity {

    private static final String EXTRA_POST_ID = "zalnovel.extra.composer.POST_REMOTE_ID";
    private static final String EXTRA_GROUP_NAME = "zalnovel.extra.composer.GROUP_NAME";
    private static final String EXTRA_GROUP_ID = "zalnovel.extra.composer.GROUP_REMOTE_ID";
    private static final String EXTRA_SHARE = "zalnovel.extra.composer.SHARE";

    /**
     * Edits a post on the server; it stays in its group.
     */
    public static void startEdit(Context context, Post post) {
        Intent intent = new Intent(context, PostComposerActivity.class).putExtra(EXTRA_POST_ID, post.getRemoteId());
        if (post.getGroup() != null) {
            intent.putExtra(EXTRA_GROUP_NAME, post.getGroup().getName())
                    .putExtra(EXTRA_GROUP_ID, post.getGroup().getGroupId());
        }
        context.startActivity(intent);
    }

    /**
     * A new post in the given group (a group's page).
     */
    public static void startInGroup(Context context, String groupName, int groupId) {
        context.startActivity(new Intent(context, PostComposerActivity.class)
                .putExtra(EXTRA_GROUP_NAME, groupName)
                .putExtra(EXTRA_GROUP_ID, groupId));
    }

    /**
     * Shares a post. The post's group is offered as the target once it is found.
     */
    public static void startShare(Context context, Post post) {
        context.startActivity(new Intent(context, PostComposerActivity.class)
                .putExtra(EXTRA_POST_ID, post.getRemoteId())
                .putExtra(EXTRA_GROUP_ID, post.getGroup() != null ? post.getGroup().getGroupId() : -1)
                .putExtra(EXTRA_SHARE, true));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_composer);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.composer_container, PostComposerFragment.newInstance(0,
                            intent.getStringExtra(EXTRA_GROUP_NAME),
                            intent.getIntExtra(EXTRA_GROUP_ID, -1),
                            intent.getIntExtra(EXTRA_POST_ID, 0),
                            intent.getBooleanExtra(EXTRA_SHARE, false)))
                    .commit();
        }
    }
}

package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import zalnovel.composer.PostComposerFragment;
import zalnovel.model.GroupDefault;
import zalnovel.model.Post;
import zalnovel.zema.R;

/**
 * Hosts the composer for a new post, an edit or a share; the fragment reads the intent's action.
 */
public class PostComposerActivity extends AppCompatActivity {

    private static final String EXTRA_POST_ID = "zalnovel.extra.composer.POST_REMOTE_ID";
    private static final String EXTRA_GROUP_NAME = "zalnovel.extra.composer.GROUP_NAME";
    private static final String EXTRA_GROUP_ID = "zalnovel.extra.composer.GROUP_REMOTE_ID";
    private static final String EXTRA_SHARE = "zalnovel.extra.composer.SHARE";

    private static Intent intent(Context context, int postId, String groupName, int groupId) {
        return new Intent(context, PostComposerActivity.class).putExtra(EXTRA_POST_ID, postId)
                .putExtra(EXTRA_GROUP_NAME, groupName).putExtra(EXTRA_GROUP_ID, groupId);
    }

    // the post stays in its group
    public static void startEdit(Context context, Post post) {
        GroupDefault group = post.getGroup();
        context.startActivity(intent(context, post.getRemoteId(), group == null ? null : group.getName(), group == null ? -1 : group.getGroupId()));
    }

    public static void startInGroup(Context context, String groupName, int groupId) {
        context.startActivity(intent(context, 0, groupName, groupId));
    }

    public static void startShare(Context context, Post post) {
        context.startActivity(intent(context, post.getRemoteId(), null, post.getGroup() == null ? -1 : post.getGroup().getGroupId())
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

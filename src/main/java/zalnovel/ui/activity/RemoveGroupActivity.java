package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.group.RemoveGroupFragment;
import zalnovel.zema.R;

/**
 * Hosts the remove confirmation; it finishes with RESULT_OK once the group is gone.
 */
public class RemoveGroupActivity extends AppCompatActivity {

    private static final String EXTRA_REMOTE_ID = "zalnovel.extra.removeGroup.REMOTE_ID";

    static Intent intent(Context context, int remoteId) {
        return new Intent(context, RemoveGroupActivity.class).putExtra(EXTRA_REMOTE_ID, remoteId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.remove_group_title);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, RemoveGroupFragment.newInstance(getIntent().getIntExtra(EXTRA_REMOTE_ID, 0)))
                    .commit();
    }
}

package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.group.AnnouncementVisibilityFragment;
import zalnovel.zema.R;

/**
 * Second group creation step: public or private, or an announcement board's one visibility.
 */
public class GroupVisibilityActivity extends AppCompatActivity {

    private static final String EXTRA_TYPE = "zalnovel.extra.groupVisibility.TYPE";
    static final String RESULT_VISIBILITY = "zalnovel.result.extra.VISIBILITY";

    static Intent intent(Context context, String type) {
        return new Intent(context, GroupVisibilityActivity.class).putExtra(EXTRA_TYPE, type);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_visibility);
        setTitle(getString(R.string.create_group_step, "2", "3"));

        if ("ANNOUNCEMENT".equals(getIntent().getStringExtra(EXTRA_TYPE))) {
            findViewById(R.id.visibility_options).setVisibility(View.GONE);
            if (savedInstanceState == null)
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.visibility_container, new AnnouncementVisibilityFragment()).commit();
        } else {
            findViewById(R.id.visibility_public).setOnClickListener(v -> selectVisibility("PUBLIC"));
            findViewById(R.id.visibility_private).setOnClickListener(v -> selectVisibility("PRIVATE"));
        }
    }

    public void selectVisibility(String visibility) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_VISIBILITY, visibility));
        finish();
    }
}

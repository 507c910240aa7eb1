/*
 * Lists saved drafts for picking, started for result with request code 273 and the composer's
 * current draft. DraftService loads the drafts. onLoaded drops the current one, turns each
 * remaining draft's content into trimmed plain text and lists it. A tap returns the chosen draft
 * with RESULT_OK; onError only shows the error text.
 */
package zalnovel.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.posts.DraftService;
import app.posts.PostUtils;
import zalnovel.model.Draft;
import zalnovel.zema.R;

/**
 * The drafts, but the one open in the composer; the one tapped goes back as "zalnovel.extras.DRAFT".
 */
public class DraftsActivity extends AppCompatActivity implements DraftService.DraftListener {

    private static final String EXTRA_CURRENT = "zalnovel.extras.CURRENT_DRAFT";

    public static void startForResult(Fragment fragment, Draft current) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), DraftsActivity.class)
                .putExtra(EXTRA_CURRENT, current), 273);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drafts);
        // Passes 0 as the activity id; onLoaded and onError get it back but don't use it.
        DraftService.loadDrafts(this, 0, this);
    }

    @Override
    public void onLoaded(@NonNull List<Draft> drafts, int activityId, int totalCount) {
        Draft current = getIntent().getParcelableExtra(EXTRA_CURRENT);
        List<Draft> shown = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (Draft draft : drafts) {
            // A draft is hidden only when the current draft has a non-null id equal to the draft's
            // id. E.g. current id 5 hides just draft 5; with no current draft, or one without an
            // id, every draft shows.
            if (current == null || current.getId() == null || !current.getId().equals(draft.getId())) {
                shown.add(draft);
                texts.add(PostUtils.toSpanned(PostUtils.formatPostText(this, draft.getContent())).toString().trim());
            }
        }
        ((TextView) findViewById(R.id.drafts_status)).setText(shown.isEmpty() ? getString(R.string.drafts_empty) : "");

        ListView list = findViewById(R.id.drafts_list);
        // shown and texts are filled together, so one list position indexes both.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, texts));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("zalnovel.extras.DRAFT", shown.get(position)));
            finish();
        });
    }

    @Override
    public void onError(int activityId) {
        ((TextView) findViewById(R.id.drafts_status)).setText(R.string.drafts_error);
    }
}

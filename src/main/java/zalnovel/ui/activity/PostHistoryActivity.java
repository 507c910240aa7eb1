/*
 * Shows a post's edit history inside a PostHistoryFragment. start logs a click event naming the
 * post and where it was published, then passes only the post id through an intent extra.
 * onPostCreate reads that id back and builds the fragment on first creation.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.util.EventTracker;

import java.util.HashMap;
import java.util.Map;

import zalnovel.composer.PostHistoryFragment;
import zalnovel.model.Post;
import zalnovel.model.Theme;
import zalnovel.zema.R;

public class PostHistoryActivity extends AppCompatActivity {

  public static void start(@NonNull final Context context, @NonNull final Post post) {
    trackHistoryClick(context, post);

    final Intent intent = new Intent(context, PostHistoryActivity.class);
    intent.putExtra(POST_REMOTE_ID, post.getRemoteId());
    context.startActivity(intent);
  }

  private static void trackHistoryClick(@NonNull final Context context,
      @NonNull Post post) {
    final Map<String, Object> params = new HashMap<>(2);
    params.put("ID do post", post.getRemoteId());
    // A post without a group is logged with a fixed label instead of a group name, so the
    // parameter is never null.
    params.put("Onde foi publicado", post.getGroup() == null ? "minhas conex\u00f5es"
        : post.getGroup().getName());

    EventTracker.track(context, "Clique hist\u00f3rico de edi\u00e7\u00e3o", params);
  }

  private static final String POST_REMOTE_ID = "zalnovel.extras.POST_REMOTE_ID";

  @Override protected void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_post_history);
    setSupportActionBar(findViewById(R.id.sb_toolbar));
    Theme.styleActionBar(getSupportActionBar(), null);
    Theme.styleActivity(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // The Up arrow is drawn as a cancel icon, but pressing it still just runs onBackPressed.
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_cancel);
  }

  @Override public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // Skipped on recreation because the fragment manager restores the existing fragment; a missing
    // extra gives post id 0.
    if (savedInstanceState == null) {
      final int postRemoteId = getIntent().getIntExtra(POST_REMOTE_ID, 0);

      getSupportFragmentManager().beginTransaction()
          .replace(R.id.history_container, PostHistoryFragment.newInstance(postRemoteId))
          .commit();
    }
  }
}

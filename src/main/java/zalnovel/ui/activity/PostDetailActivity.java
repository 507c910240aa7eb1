/*
 * Opens a single post's detail screen and records a view event for it. Callers use start, which
 * takes a loaded post, or startByRemoteId, which takes only an id. Both pack the post id, a
 * network-loading flag and the finish-over-navigate-up flag into intent extras. On first creation
 * onPostCreate reads those extras back into a PostDetailFragment tagged by its class name. Back
 * and Up both run onBackPressed, which finds that fragment by the same tag and lets it react, then
 * finishes, opening PostsActivity first unless the flag is set.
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
import app.util.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

import zalnovel.composer.PostDetailFragment;
import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.Network;
import zalnovel.model.Post;
import zalnovel.model.Theme;
import zalnovel.zema.R;

public class PostDetailActivity extends AppCompatActivity {

  public static void start(@NonNull final Context context,
      final boolean finishOverNavigateUp,
      @NonNull Post post, final boolean loadFromNetwork) {

    // Logs the view at launch time from the passed post; startByRemoteId builds its intent without
    // logging anything.
    trackPostView(context, post);

    final Intent intent = new Intent(context, PostDetailActivity.class);
    intent.putExtra("zalnovel.extras.LOAD_FROM_NETWORK", loadFromNetwork);
    intent.putExtra("zalnovel.extras.post.REMOTE_ID", post.getRemoteId());
    intent.putExtra(FINISH_OVER_NAVIGATE_UP, finishOverNavigateUp);

    // The parent id extra is only added for posts with a parent; without it onPostCreate reads the
    // default 0.
    if (post.getParent() != null) {
      intent.putExtra("zalnovel.extras.post.parent.REMOTE_ID", post.getParent().getRemoteId());
    }

    context.startActivity(intent);
  }

  private static final String FINISH_OVER_NAVIGATE_UP = "zalnovel.extras.FINISH_OVER_NAVIGATE_UP";

  @Override
  public void onBackPressed() {
    KeyboardUtils.hideKeyboard(this, getWindow());
    dismissDetailFragment();

    // A missing flag reads as false, so by default leaving the detail screen opens PostsActivity
    // before this one finishes.
    if (!getIntent().getBooleanExtra(FINISH_OVER_NAVIGATE_UP, false)) {
      PostsActivity.start(this);
    }

    finish();
  }

  @Override protected void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_post_detail);
    setSupportActionBar(findViewById(R.id.sb_toolbar));
    Theme.styleActionBar(getSupportActionBar(), null);
    Theme.styleActivity(this);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    final Network network = CurrentNetworkProvider.getCurrentNetwork(this);
    if (network != null) {
      getSupportActionBar().setTitle(network.getName());
    }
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

    // On recreation the fragment manager restores the existing fragment, so replacing it again
    // would throw away its state.
    if (savedInstanceState == null) {
      final int postRemoteId = getIntent().getIntExtra("zalnovel.extras.post.REMOTE_ID", 0);
      final int parentPostRemoteId = getIntent().getIntExtra("zalnovel.extras.post.parent.REMOTE_ID", 0);
      final boolean loadFromNetwork =
          getIntent().getBooleanExtra("zalnovel.extras.LOAD_FROM_NETWORK", false);
      final boolean finishOverNavigateUpAllowed = getIntent().getBooleanExtra(FINISH_OVER_NAVIGATE_UP, false);

      // The tag must match the lookup in dismissDetailFragment, or back navigation will not reach
      // this fragment.
      getSupportFragmentManager().beginTransaction().replace(R.id.detail_fragment_container,
          PostDetailFragment.newInstance(postRemoteId, finishOverNavigateUpAllowed, parentPostRemoteId, loadFromNetwork),
          PostDetailFragment.class.getSimpleName()).commit();
    }
  }

  private void dismissDetailFragment() {
    final PostDetailFragment postDetailFragment =
        (PostDetailFragment) getSupportFragmentManager().findFragmentByTag(PostDetailFragment.class.getSimpleName());
    if (postDetailFragment != null) {
      postDetailFragment.onNavigateBack();
    }
  }

  public static void startByRemoteId(@NonNull final Context context,
      final boolean finishOverNavigateUpAllowed, final int postRemoteId) {
    final Intent detailIntent = new Intent(context, PostDetailActivity.class);
    // The new-task flag lets this be called with a Context that is not an Activity.
    detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Only an id is known here, so the post is always loaded from the network and no parent id
    // extra is set.
    detailIntent.putExtra("zalnovel.extras.LOAD_FROM_NETWORK", true);
    detailIntent.putExtra("zalnovel.extras.post.REMOTE_ID", postRemoteId);
    detailIntent.putExtra(PostDetailActivity.FINISH_OVER_NAVIGATE_UP, finishOverNavigateUpAllowed);

    context.startActivity(detailIntent);
  }


  private static void trackPostView(@NonNull final Context context, @NonNull final Post post) {
  final Map<String, Object> params = new HashMap<>(3);
  params.put("ID do post visualizado", post.getRemoteId());
  // getAuthor() is dereferenced without a check, so the post must carry an author; a post with no
  // group reports 0 as where it was posted.
  params.put("Usu\u00e1rio criador do post curtido", post.getAuthor().getRemoteId());
  params.put("Onde foi postado", post.getGroup() == null ? 0 : post.getGroup().getGroupId());
  EventTracker.track(context, "Visualizar", params);
  }
}

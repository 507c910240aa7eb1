/*
 * Shows who liked, commented on, shared and viewed a post, one ViewPager page per kind, with
 * search over the visible page. The start context passed to start both names the tracked click
 * event and picks the initial page, so its values 0 to 3 follow the pager order likes, comments,
 * shares, views. The page and tab callbacks keep the pager, the main tab row and a second tab row
 * shown during search on the same index. Search text from the MaterialSearchView is forwarded to
 * whichever page fragment is current, found by its pager tag.
 */
package zalnovel.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.miguelcatalan.materialsearchview.utils.AnimationUtil;

import app.ui.fragment.interaction.CommentsFragment;
import app.ui.fragment.interaction.LikesFragment;
import app.ui.fragment.interaction.SharesFragment;
import app.ui.fragment.interaction.ViewsFragment;
import app.util.EventTracker;
import app.util.KeyboardUtils;

import zalnovel.model.Post;
import zalnovel.model.Theme;
import zalnovel.zema.R;

public class PostInteractionActivity extends AppCompatActivity
    implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener,
    MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener,
    MaterialSearchView.OnQueryClosedListener {

  private static final String ACTIVITY_REMOTE_ID = "zalnovel.extras.view.ACTIVITY_REMOTE_ID";
  private static final String START_CONTEXT = "zalnovel.extras.START_CONTEXT";

  public static void start(@NonNull Context context, @NonNull final Post post, final int startContext) {
    start(context, post.getRemoteId(), startContext);
  }

  public static void start(@NonNull Context context, final int activityRemoteId, final int startContext) {
    trackCounterClick(context, startContext);

    final Intent intent = new Intent(context, PostInteractionActivity.class);
    intent.putExtra(ACTIVITY_REMOTE_ID, activityRemoteId);
    intent.putExtra(START_CONTEXT, startContext);
    context.startActivity(intent);
  }

  private static void trackCounterClick(@NonNull final Context context,
      final int startContext) {
    String eventName = "Clique contador - ";
    // Any value other than 1, 2 or 3 falls to default, so 0 and out-of-range contexts both log
    // likes; for example startContext 2 gives "Clique contador - shares".
    switch (startContext) {
      default:
        eventName += "likes";
        break;
      case 1:
        eventName += "comments";
        break;
      case 2:
        eventName += "shares";
        break;
      case 3:
        eventName += "views";
        break;
    }

    EventTracker.track(context, eventName);
  }

  private MaterialSearchView searchView;
  private ViewPager viewPager;
  private TabLayout tabLayout;
  private TextView titleView;
  /**
   * Second tab row, faded in while search is open and kept on the same index as the main one.
   */
  TabLayout searchTabLayout;

  @Override public void onPageScrollStateChanged(int state) {
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override public void onPageSelected(int index) {
    // Selecting a tab that is already selected goes to onTabReselected, which does nothing, so the
    // back-and-forth with onTabSelected stops after one round.
    tabLayout.getTabAt(index).select();

    this.searchTabLayout.getTabAt(index).select();

    // A page swiped in while search is open gets the current query at once, so every page filters
    // by the same text.
    if (searchView.isSearchOpen()) {
      currentFragment(viewPager.getCurrentItem()).onQueryTextChange(searchView.getQuery());
      KeyboardUtils.hideKeyboard(this, searchView);
    }
  }

  @Override public void onTabReselected(final TabLayout.Tab tab) {
  }

  /**
   * Both tab rows share this listener; a tap on either moves the pager with a smooth scroll and
   * brings the other row in line.
   */
  @Override public void onTabSelected(final TabLayout.Tab tab) {
    viewPager.setCurrentItem(tab.getPosition(), true);
    tabLayout.getTabAt(tab.getPosition()).select();

    this.searchTabLayout.getTabAt(tab.getPosition()).select();
  }

  @Override public void onTabUnselected(final TabLayout.Tab tab) {
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_post_interaction);
    setSupportActionBar(findViewById(R.id.sb_toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    viewPager = findViewById(R.id.interaction_container);
    tabLayout = findViewById(R.id.interaction_tab);
    searchTabLayout = findViewById(R.id.interaction_tab_search);
    searchView = findViewById(R.id.search_view);
    titleView = findViewById(R.id.toolbar_title);

    applyTheme();
  }

  @Override public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.search_disabled, menu);
    // Ties the search view to the menu's search item, so that item opens it.
    searchView.setMenuItem(menu.findItem(R.id.mSearch));
    return true;
  }

  @Override public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // With four pages, a limit of 4 keeps every page fragment alive, so currentFragment can find
    // any of them by tag.
    viewPager.setOffscreenPageLimit(4);
    viewPager.setAdapter(
        new InteractionPagerAdapter(getSupportFragmentManager(), getIntent().getIntExtra(ACTIVITY_REMOTE_ID, 0)));
    tabLayout.addOnTabSelectedListener(this);
    searchTabLayout.addOnTabSelectedListener(this);

    viewPager.addOnPageChangeListener(this);
    // The page listener is registered before this jump, so a non-zero start page reaches
    // onPageSelected and both tab rows follow it.
    viewPager.setCurrentItem(getIntent().getIntExtra(START_CONTEXT, 0), false);

    searchView.setOnQueryTextListener(this);
    searchView.setOnSearchViewListener(this);
    searchView.setOnQueryClosedListener(this);
  }

  public void updateTitle(CharSequence title) {
    titleView.setText(title);
  }

  private void applyTheme() {
    Theme.styleActionBar(getSupportActionBar(), null);
    Theme.styleActivity(this);
    // Only the main tab row gets the theme's tab styling here.
    Theme.styleTabs(tabLayout, "primario");
  }

  private class InteractionPagerAdapter extends FragmentPagerAdapter {

    private int activityRemoteId;

    public InteractionPagerAdapter(FragmentManager fragmentManager, int activityRemoteId) {
      super(fragmentManager);
      this.activityRemoteId = activityRemoteId;
    }

    /**
     * Positions match the start-context values and the names in getSelectedTabName; any other
     * position throws.
     */
    @Override public Fragment getItem(int position) {
      switch (position) {
        case 0:
          return LikesFragment.newInstance(activityRemoteId);
        case 1:
          return CommentsFragment.newInstance(activityRemoteId);
        case 2:
          return SharesFragment.newInstance(activityRemoteId);
        case 3:
          return ViewsFragment.newInstance(activityRemoteId);
        default:
          throw new IllegalArgumentException("Invalid position " + position);
      }
    }

    @Override public int getCount() {
      return 4;
    }
  }

  // Pager fragments are tagged by FragmentPagerAdapter as "android:switcher:<pagerId>:<position>"
  private MaterialSearchView.OnQueryTextListener currentFragment(int index) {
    // The cast requires each page fragment to implement the query listener; if a page has not been
    // created yet, this returns null.
    return (MaterialSearchView.OnQueryTextListener) getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + index);
  }

  @Override public boolean onQueryTextChange(final String query) {
    return currentFragment(viewPager.getCurrentItem()).onQueryTextChange(query);
  }

  @Override public boolean onQueryTextSubmit(final String query) {
    return currentFragment(viewPager.getCurrentItem())
        .onQueryTextSubmit(TextUtils.isEmpty(query) ? null : query);
  }

  @Override public void onQueryClosed() {
  }

  @Override public void onQuerySubmitted() {
      // Logs the submitted search together with the name of the selected tab.
      EventTracker.track(this, "Busca interação", "tipoInteracao", getSelectedTabName());

  }

  public boolean isSearchOpen() {
    return searchView.isSearchOpen();
  }

  @Override public void onBackPressed() {
    // Back first closes an open search and only leaves the screen on a second press.
    if (searchView.isSearchOpen()) {
      searchView.closeSearch();
    } else {
      super.onBackPressed();
    }
  }

  @Override public void onSearchViewClosed() {
    // The search tab row fades out when search closes, with a listener built around this activity.
    AnimationUtil.fadeOutView(searchTabLayout, new PostInteractionAnimationListener(this));
  }

  @Override public void onSearchViewShown() {
    AnimationUtil.fadeInView(searchTabLayout, null);
  }

  @Override public void onQueryCleared() {
      // Logs the clear event together with the selected tab's name.
      EventTracker.track(this, "Limpar busca visualizações" , "tipoInteracao", getSelectedTabName());
  }

  public String getSelectedTabName() {
    String tabName = "";
    // With no tab selected the position is -1, matching no case, so the name stays empty.
    switch (tabLayout.getSelectedTabPosition()) {
      case 0:
        tabName = "curtidas";
        break;
      case 1:
        tabName = "comentários";
        break;
      case 2:
        tabName = "compartilhamentos";
        break;
      case 3:
        tabName = "visualizações";
        break;
    }
    return tabName;
  }
}

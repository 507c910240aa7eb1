/*
 * Robolectric tests of a post's detail screen and the services behind it, with Ana signed in. Each
 * test seeds the server object through post(...) and backend.add, stores the post locally where a
 * screen needs it, then drives the screen or calls a service. Service calls report through
 * listeners, which await turns into a returned value by passing a sink and idling the looper until
 * something arrives; replies and comments map both listener outcomes onto that sink, as a Page or
 * the string "failed". Many assertions read the server's live JsonObjects through server(...) to
 * see what the app changed.
 */
package zalnovel.composer;

import static app.posts.PinnedPostService.PinResult.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.Fixture.*;
import static testing.Harness.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.api.ActivityService;
import app.api.ApiFactory;
import app.api.model.ActivityEntry;
import app.api.model.Page;
import app.posts.CommentDraftStore;
import app.posts.CommentService;
import app.posts.Likes;
import app.posts.PinnedPostService;
import app.posts.PostRepository;
import app.posts.SearchClient;
import app.ui.fragment.interaction.LikesFragment;
import app.ui.fragment.interaction.ViewsFragment;
import zalnovel.callback.PostSyncCallback;
import zalnovel.model.ActivityItem;
import zalnovel.model.Comment;
import zalnovel.model.Post;
import zalnovel.model.es.SearchItem;
import zalnovel.model.es.SectionHeader;
import zalnovel.model.es.UserSearchResult;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.PostHistoryActivity;
import zalnovel.ui.activity.PostInteractionActivity;
import zalnovel.zema.R;

/**
 * Ana signed in: from a post (detail, history, interactions, like, comments), then
 * replies, pins and search through the services.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    /**
     * Replaced in every setUp; a plain activity that only launches the detail and interaction
     * screens.
     */
    static Activity host;

    @Before
    public void setUp() throws Exception {
        signIn();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static JsonObject by(JsonObject user, String field, String value) {
        // The value is placed between single quotes without escaping, so it must not contain a
        // quote itself.
        JsonObject item = json("{" + field + ":'" + value + "'}");
        item.add("user", user);
        return item;
    }

    /** The value the call hands its sink, once the app got there. */
    @SuppressWarnings("unchecked")
    static <T> T await(Consumer<Consumer<Object>> call) {
        // Stays null until the sink is called, so a call that hands over null or never answers
        // fails after 10 s in idleUntil.
        AtomicReference<Object> got = new AtomicReference<>();
        call.accept(got::set);
        idleUntil(() -> got.get() != null);
        // The unchecked cast means a wrong T only fails where the caller uses the value, as a
        // ClassCastException.
        return (T) got.get();
    }

    static JsonObject server(String path) {
        // The path must name a single object, not a list, or the cast fails.
        return (JsonObject) backend.get(path);
    }

    @Test
    public void detailOfAStoredPost() throws Exception {
        JsonObject activity = post(ana, "Hello team");
        int id = id(activity);
        // The comment exists only on the server, so it can appear in the detail screen only
        // through a load.
        backend.add("activities/" + id + "/comments", by(ana, "text", "First!"));
        stored(activity);
        // from the main screen's feed tab, as a user opens it
        PostDetailActivity detail = fromFeed();
        ViewGroup comments = detail.findViewById(R.id.detail_comment_list);
        // Comments load asynchronously; exactly one row must be shown before the texts are read.
        idleUntil(() -> comments.getChildCount() == 1);
        assertEquals("Ana Lima", text(detail.findViewById(R.id.detail_author)));
        assertEquals("Hello team", text(detail.findViewById(R.id.detail_text)));
        assertEquals("First!", text(comments.findViewById(R.id.comment_text)));
        detail.findViewById(R.id.detail_shares).performClick();
        // Tapping shares starts an activity carrying START_CONTEXT 2; the default of -1 would mean
        // the extra is missing.
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("zalnovel.extras.START_CONTEXT", -1));
        // the feed opens it from the server: the read is a view
        assertEquals(1, backend.list("activities/" + id + "/views").size());
    }

    @Test
    public void historyPages() throws Exception {
        Post post = stored(post(ana, "v0"));
        // Eleven saves after v0 produce v1 to v11.
        for (int i = 1; i <= 11; i++) {
            post.setContent("v" + i);
            PostRepository.save(app, post, new PostSyncCallback(post, app));
        }
        shadowOf(detail(host, post)).clickMenuItem(R.id.detail_history);
        ListView list = started(PostHistoryActivity.class).findViewById(R.id.history_list);
        // Eleven history entries, newest first: the top one, v10, is the body the last save
        // replaced.
        idleUntil(() -> list.getCount() == 11);
        assertEquals("v10", ((ActivityEntry) list.getItemAtPosition(0)).getSpannedBody(app).toString());
        // The list is fetched in pages; the request at offset 10 brings the eleventh entry.
        assertTrue(backend.requests().stream().anyMatch(r -> r.getPath().endsWith("/history?offset=10")));
    }

    @Test
    public void interactionsWithASearch() throws Exception {
        JsonObject activity = post(ana, "Hello");
        String base = "activities/" + id(activity);
        backend.add(base + "/likes", by(ana, "create_at", "2026-12-02"));
        backend.add(base + "/likes", by(bob, "create_at", "2026-12-02"));
        // The view carries origin "web", which the views row must show.
        backend.add(base + "/views", by(bob, "view_date", "2026-12-02T09:30:00.000Z")).addProperty("origin", "web");
        PostInteractionActivity.start(host, stored(activity), 0);
        PostInteractionActivity screen = started(PostInteractionActivity.class);
        // Both tabs load on their own, and the search is applied only after each holds its rows.
        idleUntil(() -> rows(screen, LikesFragment.class).getCount() == 2 && rows(screen, ViewsFragment.class).getCount() == 1);
        MaterialSearchView search = screen.findViewById(R.id.search_view);
        search.showSearch();
        search.setQuery("bob", false);
        // The query "bob" leaves one of the two likes.
        assertEquals(1, rows(screen, LikesFragment.class).getCount());
        ((ViewPager) screen.findViewById(R.id.interaction_container)).setCurrentItem(3);
        // Each views row is a String[] whose second element ends with the origin.
        assertTrue(((String[]) rows(screen, ViewsFragment.class).getItem(0))[1].endsWith(", from web"));
    }

    static Adapter rows(PostInteractionActivity screen, Class<? extends Fragment> type) {
        // Returns the list adapter of the first fragment of that type; if there is none, the
        // AssertionError names the class.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return ((ListView) f.getView().findViewById(R.id.interaction_list)).getAdapter();
        }
        throw new AssertionError(type);
    }

    @Test
    public void likeAndAlreadyLiked() throws Exception {
        JsonObject activity = post(ana, "Like me");
        int id = id(activity);
        PostDetailActivity detail = detail(host, stored(activity));
        detail.findViewById(R.id.detail_like).performClick();
        // The counter changes as soon as the button is tapped, before the server has answered.
        assertEquals("1 likes", text(detail.findViewById(R.id.detail_likes)));
        idleUntil(() -> server("activities/" + id).has("like_count"));
        // a device that did not know: 409, and the like is not counted twice
        Post row = Post.findByRemoteId(id, false);
        // The local row is made to look unliked again so that Likes.like sends a second like for
        // the same post.
        row.setLiked(false);
        row.save();
        await(done -> Likes.like(app, row, () -> done.accept(true)));
        // Both the local and the server count stay at one after the repeated like.
        assertEquals(1, Post.findByRemoteId(id, false).getLikeCount());
        assertEquals(1, server("activities/" + id).get("like_count").getAsInt());
    }

    @Test
    public void commentWrittenEditedLikedDeletedWithItsDraft() throws Exception {
        JsonObject activity = post(ana, "Comment me");
        String base = "activities/" + id(activity);
        Post post = stored(activity);
        PostDetailActivity detail = detail(host, post);
        ((TextView) detail.findViewById(R.id.detail_comment_box)).setText("Nice post");
        // Leaving the screen keeps the unsent text as the post's comment draft.
        detail.onBackPressed();
        assertEquals("Nice post", CommentDraftStore.findDraft(post).getText());

        PostDetailActivity again = detail(host, post);
        TextView box = again.findViewById(R.id.detail_comment_box);
        View send = again.findViewById(R.id.detail_comment_send);
        // The second detail screen restores the draft into the comment box.
        assertEquals("Nice post", box.getText().toString());
        send.performClick();
        sendQueue();
        JsonObject comment = backend.list(base + "/comments").get(0);
        assertEquals("Nice post", comment.get("text").getAsString());
        assertEquals(1, server(base).get("comment_count").getAsInt());
        assertEquals(1, CommentService.countComments(post.getId()));
        // The draft is removed once the comment is sent, and the count rises to one on both the
        // server and the local side.
        assertNull(CommentDraftStore.findDraft(post));

        // The first comment's row is reused below for editing, liking and deleting.
        View row = ((ViewGroup) again.findViewById(R.id.detail_comment_list)).getChildAt(0);
        row.findViewById(R.id.comment_edit).performClick();
        box.setText("Nicer post");
        send.performClick();
        // the app's row shows the new text once the server took it and the comment is saved
        idleUntil(() -> text(row.findViewById(R.id.comment_text)).equals("Nicer post"));
        assertEquals("Nicer post", comment.get("text").getAsString());
        row.findViewById(R.id.comment_like).performClick();
        // The like button turns disabled once the server has taken the like.
        idleUntil(() -> !row.findViewById(R.id.comment_like).isEnabled());
        assertEquals(1, backend.list(base + "/comments/" + comment.get("id") + "/likes").size());
        row.findViewById(R.id.comment_delete).performClick();
        // After the delete the row is removed from the list view, and both counts fall back to
        // zero.
        idleUntil(() -> row.getParent() == null);
        assertTrue(backend.list(base + "/comments").isEmpty());
        assertEquals(0, server(base).get("comment_count").getAsInt());
        assertEquals(0, CommentService.countComments(post.getId()));
    }

    @Test
    public void repliesDeliveredAndAFailure() throws Exception {
        JsonObject activity = post(ana, "Many comments");
        int id = id(activity);
        for (int i = 1; i <= 12; i++) backend.add("activities/" + id + "/comments", by(ana, "text", "c" + i));
        // Twelve comments: a page holds ten items, while its count gives the total of twelve.
        Page<?> first = await(done -> PostRepository.loadReplies(app, id, 0, null, replies(done)));
        assertEquals(12, first.getCount());
        assertEquals(10, first.getItems().size());
        // four hold "c1", none past 10
        Page<?> filtered = await(done -> CommentService.loadReplies(app, id, 10, "c1", comments(done)));
        assertEquals(4, filtered.getCount());
        assertTrue(filtered.getItems().isEmpty());
        // No post has id 9999, so both loaders report failure and await receives "failed".
        assertEquals("failed", await(done -> PostRepository.loadReplies(app, 9999, 0, null, replies(done))));
        assertEquals("failed", await(done -> CommentService.loadReplies(app, 9999, 0, null, comments(done))));

        // in the detail, a comment written before "More comments" is listed once
        PostDetailActivity detail = detail(host, stored(activity));
        ViewGroup rows = detail.findViewById(R.id.detail_comment_list);
        // The detail first shows ten comments.
        idleUntil(() -> rows.getChildCount() == 10);
        ((TextView) detail.findViewById(R.id.detail_comment_box)).setText("Mine");
        detail.findViewById(R.id.detail_comment_send).performClick();
        sendQueue();
        detail.findViewById(R.id.detail_more_comments).performClick();
        idleUntil(() -> rows.getChildCount() > 11);
        // Thirteen rows are the first ten, Mine, c11 and c12; had the next page's copy of Mine
        // been added again, there would be fourteen.
        assertEquals(13, rows.getChildCount());
        assertEquals("c12", text(rows.getChildAt(12).findViewById(R.id.comment_text)));
    }

    static PostRepository.ReplyListener replies(Consumer<Object> done) {
        return new PostRepository.ReplyListener() {
            public void onRepliesLoaded(Page page, int offset, CharSequence query) { done.accept(page); }
            public void onRepliesFailed() { done.accept("failed"); }
        };
    }

    static CommentService.CommentLoadListener comments(Consumer<Object> done) {
        return new CommentService.CommentLoadListener() {
            public void onReplies(Page page, int offset, CharSequence query) { done.accept(page); }
            public void onError() { done.accept("failed"); }
        };
    }

    @Test
    public void pinAndPinboardWithItsLimit() throws Exception {
        JsonObject activity = post(ana, "Pin me");
        int id = id(activity);
        // The detail's pin marks the post pinned locally and on the server, and adds no history
        // entry.
        shadowOf(detail(host, stored(activity))).clickMenuItem(R.id.detail_pin);
        idleUntil(() -> Post.findByRemoteId(id, false).isPinned());
        assertTrue(server("activities/" + id).get("pinned").getAsBoolean());
        assertTrue(backend.list("activities/" + id + "/history").isEmpty());
        // Fetches the pinned posts; the one just pinned is first.
        PinnedPostService pins = new PinnedPostService();
        List<Post> pinned = await(done -> pins.loadPinnedPosts(app, 0, new PinnedPostService.PinnedPostsListener() {
            public void onLoaded(List<Post> posts) { done.accept(posts); }
            public void onError() { done.accept("failed"); }
        }));
        assertEquals(id, pinned.get(0).getRemoteId());

        // With nine board items, the SUCCESS below makes ten and the next add is refused with
        // EXCEED_LIMIT, so the board holds ten at most.
        for (int i = 1; i < 10; i++) backend.add("pinboard-items", json("{activity:" + id + "}"));
        assertEquals(SUCCESS, await(done -> pins.setActivityPinned(app, id, 0, true, done::accept)));
        assertEquals(EXCEED_LIMIT, await(done -> pins.setActivityPinned(app, id, 0, true, done::accept)));
        List<ActivityItem> board = await(done -> pins.loadActivities(app, new PinnedPostService.ActivityListListener() {
            public void onLoaded(List<ActivityItem> items) { done.accept(items); }
            public void onError() { done.accept("failed"); }
        }));
        assertEquals(10, board.size());
        assertEquals(id, board.get(9).getActivity().getRemoteId());
        int first = id(backend.list("pinboard-items").get(0));
        // Removal goes by the board item's id with 0 for the activity, the reverse of adding, and
        // leaves nine items.
        assertEquals(SUCCESS, await(done -> pins.setActivityPinned(app, 0, first, false, done::accept)));
        assertEquals(9, backend.list("pinboard-items").size());

        // offline, a pin change ends in an error, on the detail screen too
        PostDetailActivity detail = detail(host, Post.findByRemoteId(id, false));
        online(host, false);
        // Offline, the service returns ERROR and the detail's pin shows the failure message.
        assertEquals(ERROR, await(done -> pins.setActivityPinned(app, id, 0, true, done::accept)));
        shadowOf(detail).clickMenuItem(R.id.detail_pin);
        idleUntil(() -> text(detail.findViewById(R.id.detail_message)).equals(app.getString(R.string.detail_pin_failed)));
        online(host, true);
        // and so does a reply that is no JSON
        server("activities/" + id).addProperty("score", Double.NaN);
        assertEquals("failed", await(done -> pins.loadPinnedPosts(app, 0, new PinnedPostService.PinnedPostsListener() {
            public void onLoaded(List<Post> posts) { done.accept(posts); }
            public void onError() { done.accept("failed"); }
        })));
    }

    @Test
    public void searchFlattenedWithHeaders() {
        int id = id(post(ana, "Ana wrote this"));
        backend.add("activities/" + id + "/comments", by(ana, "text", "Thanks Ana"));
        SearchClient client = new SearchClient(app);
        List<SearchItem> flat = client.flattenResults(await(done -> client.searchAsync("ana", 0, null, (q, page, window, result) -> done.accept(result))));
        // Six flat items: headers at 0, 2 and 4, each followed by one result, with the user Ana
        // Lima at index 1.
        assertEquals(6, flat.size());
        for (int i : new int[] {0, 2, 4}) assertTrue(flat.get(i) instanceof SectionHeader);
        assertEquals("Ana Lima", ((UserSearchResult) flat.get(1)).getDisplayName());
        // The short query "an" gives a one-item list.
        assertEquals(1, ((List<?>) await(done -> client.fetchListAsync("an", (q, list) -> done.accept(list)))).size());
    }

    @Test
    public void refusedCommentAndLike() throws Exception {
        Post post = stored(post(ana, "Rules"));
        // a comment the server refuses stays queued
        Comment refused = new Comment(post, 0, "Refused");
        refused.save();
        // The post is deleted on the server first, so the comment cannot be saved and saveComment
        // returns false.
        ApiFactory.create(ActivityService.class, app).deleteActivity(post.getRemoteId()).execute();
        assertFalse(new CommentService().saveComment(refused, app));
        // a like the server does not take is taken back
        backend.reset();
        await(done -> Likes.like(app, post, () -> done.accept(true)));
        assertFalse(Post.findByRemoteId(post.getRemoteId(), false).isLiked());
        assertEquals(0, Post.findByRemoteId(post.getRemoteId(), false).getLikeCount());
        assertEquals("The like was not saved (401)", ShadowToast.getTextOfLatestToast());
    }
}

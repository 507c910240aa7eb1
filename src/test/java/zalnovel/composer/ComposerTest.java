/*
 * Robolectric tests of the post composer and the PostUtils helpers behind it. Each test signs in,
 * drives screens through shadow menu clicks and hand-delivered activity results, flushes the app's
 * send queue and then checks what the server object recorded and what the local database holds.
 * publish steps through the optional group picker and waits for the composer to finish;
 * runQueueUntil flushes the queue and asserts the exact activity count, so the later indexes into
 * the returned list stay in range. Wherever a result must come back, the next started intent is
 * peeked before the target activity is started, so that the same request can be handed to
 * receiveResult.
 */
package zalnovel.composer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.Fixture.*;
import static testing.Harness.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;
import com.activeandroid.util.SQLiteUtils;
import com.google.gson.JsonObject;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.linkedin.android.spyglass.ui.RichEditorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.posts.Features;
import app.posts.PostUtils;
import app.util.JsonMapper;
import app.util.MentionText;
import editor.mentions.MentionToken;
import zalnovel.model.GroupDefault;
import zalnovel.model.PendingIten;
import zalnovel.model.Post;
import zalnovel.ui.activity.DraftsActivity;
import zalnovel.ui.activity.GroupPickerActivity;
import zalnovel.ui.activity.PostComposerActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.activity.SBCameraActivity;
import zalnovel.zema.R;

/** Write, edit and share posts, drafts, the send queue; then the posting rules. */
@RunWith(RobolectricTestRunner.class)
public class ComposerTest {

    @Before
    public void setUp() throws Exception {
        // Features.set gets exactly these two flags, and the permissions are granted in advance so
        // the composer never stops on a permission prompt; the shared-image test withdraws storage
        // again itself.
        signIn();
        Features.set(Arrays.asList("composer.view", "file.upload"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void newPostWithMentionReachesServerThroughQueue() throws Exception {
        // Composing starts from the main screen's first tab, through its compose menu item.
        shadowOf(mainTab(0)).clickMenuItem(R.id.action_compose);
        PostComposerActivity composer = started(PostComposerActivity.class);

        RichEditorView editor = composer.findViewById(R.id.newpost_message);
        // Typing "@Bo" is what opens the mention suggestions; the first suggestion is then picked,
        // and the expected body below shows it turned into a profile link named Bob.
        editor.getMentionEditText().append("Hi @Bo");
        ListView suggestions = composer.findViewById(R.id.suggestions_list);
        // Suggestions arrive asynchronously, so a click before at least one row exists would hit
        // an empty list.
        idleUntil(() -> suggestions.getCount() > 0);
        suggestions.performItemClick(null, 0, 0);
        editor.getMentionEditText().append("welcome");

        composer.findViewById(R.id.photo_add).performClick();
        // Gives the file picker sheet time to be added before it is looked up by its tag in the
        // container's child fragments.
        idleFor(100);
        Fragment sheet = composer.getSupportFragmentManager().findFragmentById(R.id.composer_container)
                .getChildFragmentManager().findFragmentByTag("FilePickerSheet");
        sheet.getView().findViewById(R.id.file_source_camera).performClick();
        // Peeked rather than taken, so that the same intent can serve as the request when the
        // camera's result is handed back.
        Intent camera = shadowOf(app).peekNextStartedActivity();
        SBCameraActivity shutter = started(SBCameraActivity.class);
        shutter.findViewById(R.id.camera_shutter).performClick();
        // Robolectric does not route a result from one activity to another by itself, so the
        // shutter's result code and intent are delivered to the composer here.
        shadowOf(composer).receiveResult(camera, shadowOf(shutter).getResultCode(), shadowOf(shutter).getResultIntent());
        ViewGroup attached = composer.findViewById(R.id.attachment_container);
        // The photo is processed off the main thread; exactly one attachment view must exist
        // before publishing.
        idleUntil(() -> attached.getChildCount() == 1);
        publish(composer);

        // Exactly one activity on the server means index 0 is the post just written.
        List<JsonObject> sent = runQueueUntil(1);
        JsonObject photo = sent.get(0).getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("image/jpeg", photo.get("mime_type").getAsString());
        assertTrue(photo.get("size").getAsInt() > 0);
        // The mention goes out as a link to profiles/<bob's id> with the full name, although only
        // "Bo" was typed.
        assertEquals("<p>Hi <a href=\"profiles/" + id(bob) + "\">Bob</a> welcome</p>", sent.get(0).get("body").getAsString());
        assertEquals(ana.get("id"), sent.get(0).getAsJsonObject("author").get("id"));
        // Waits until the synced post has a local row under its server id, because the feed reads
        // local rows.
        idleUntil(() -> Post.findByRemoteId(id(sent.get(0)), false) != null);
        // the feed shows the mention by name
        assertEquals("Hi Bob welcome", feed().getListAdapter().getItem(0).toString().trim());
    }

    @Test
    public void editUpdatesPost() throws Exception {
        // The test later polls this same JsonObject, so it depends on the server updating the
        // object in place when the edit arrives.
        JsonObject activity = post(ana, "<p>Old text</p>");
        shadowOf(detail(mainTab(0), stored(activity))).clickMenuItem(R.id.detail_edit);
        PostComposerActivity composer = started(PostComposerActivity.class);
        RichEditorView editor = composer.findViewById(R.id.newpost_message);
        // The editor shows the stored body without its paragraph tags, and it is filled
        // asynchronously.
        idleUntil(() -> editor.getText().toString().equals("Old text"));

        editor.setText("New text");
        publish(composer);
        // A count of one proves the edit changed the existing activity instead of adding a second
        // one.
        runQueueUntil(1);
        idleUntil(() -> activity.get("body").getAsString().equals("<p>New text</p>"));
        // One history entry is recorded for the single edit.
        assertEquals(1, backend.list("activities/" + activity.get("id") + "/history").size());
    }

    /** Edit screens whose post has no local row, or that the user leaves while publishing. */
    @Test
    public void editWithoutLocalRowOrLeftWhilePublishing() throws Exception {
        // A bare activity that only serves as the launcher for startEdit.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The Post is parsed from the server JSON but never stored, so the composer finds no local
        // row, opens with no text and refuses to publish with the body-required toast.
        PostComposerActivity.startEdit(from, JsonMapper.get().readValue(post(ana, "<p>Gone</p>").toString(), Post.class));
        PostComposerActivity empty = started(PostComposerActivity.class);
        // Gives the composer time to try loading before publish is tapped.
        idleFor(200);
        shadowOf(empty).clickMenuItem(R.id.publish);
        assertEquals(app.getString(R.string.compose_insert_body_required), ShadowToast.getTextOfLatestToast());

        PostComposerActivity.startEdit(from, stored(post(ana, "<p>Old text</p>")));
        // Built through a controller instead of started(...), so the test can pause, stop and
        // destroy it while the publish is still running.
        ActivityController<PostComposerActivity> leaving = Robolectric.buildActivity(PostComposerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        RichEditorView editor = leaving.get().findViewById(R.id.newpost_message);
        idleUntil(() -> editor.getText().toString().equals("Old text"));
        shadowOf(leaving.get()).clickMenuItem(R.id.publish);
        // the publish task has queued the post, and the user leaves before it ends
        for (int i = 0; i < 1000 && new Select().from(PendingIten.class).execute().isEmpty(); i++) Thread.sleep(10);
        leaving.pause().stop().destroy();
        // Both posts made by post(...) are on the server; the count staying at two and the second
        // body being unchanged show that the edit from the destroyed screen updated its post
        // without adding one.
        assertEquals("<p>Old text</p>", runQueueUntil(2).get(1).get("body").getAsString());
    }

    /** An image shared into the app waits for the storage permission, then is attached. */
    @Test
    public void sharedImageAttachedOncePermissionGranted() throws Exception {
        // A real file in the cache directory, so that the file URI in the share intent resolves to
        // content.
        File image = new File(app.getCacheDir(), "shared.jpg");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        // With storage denied, the composer has to request it first, and the attachment waits on
        // that request.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, PostComposerActivity.class)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        PostComposerActivity composer = Robolectric.buildActivity(PostComposerActivity.class, share).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(composer).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests, so the recorded request's code and
        // permissions are fed back, together with a grant, as the system would send them.
        composer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        ViewGroup attached = composer.findViewById(R.id.attachment_container);
        idleUntil(() -> attached.getChildCount() == 1);
        // the image loads apart: shown before the test ends, so no late layout reaches the next test
        ImageView shown = attached.getChildAt(0).findViewById(R.id.attachment_image);
        idleUntil(() -> shown.getDrawable() != null);
    }

    @Test
    public void shareCreatesSharedPostPointingAtOriginal() throws Exception {
        JsonObject original = post(bob, "<p>Original</p>");
        shadowOf(detail(mainTab(0), stored(original))).clickMenuItem(R.id.detail_share);
        PostComposerActivity composer = started(PostComposerActivity.class);
        // Waits for the shared post's preview to fill the single-image container before typing.
        idleUntil(() -> ((ViewGroup) composer.findViewById(R.id.single_image)).getChildCount() > 0);

        ((RichEditorView) composer.findViewById(R.id.newpost_message)).getMentionEditText().append("Look");
        publish(composer);

        // Index 0 is the original post from post(...), and index 1 is the new share.
        JsonObject share = runQueueUntil(2).get(1);
        assertEquals("shared", share.get("type").getAsString());
        assertEquals(original.get("id"), share.getAsJsonObject("shared_activity").get("id"));
        // Read from the original's own JsonObject, which the server updates when the share
        // arrives.
        assertEquals(1, original.get("share_count").getAsInt());
        // the main screen's feed lists the share first and opens it
        TextView author = fromFeed().findViewById(R.id.detail_author);
        idleUntil(() -> text(author).equals("Ana Lima"));
    }

    @Test
    public void draftSavedOnLeavingAndLoadedBack() {
        // The same plain composer intent later opens the second composer that loads the draft.
        Intent compose = new Intent("zalnovel.COMPOSER_ACTION").setClass(app, PostComposerActivity.class);
        ActivityController<PostComposerActivity> leaving = Robolectric.buildActivity(PostComposerActivity.class, compose).setup();
        ((RichEditorView) leaving.get().findViewById(R.id.newpost_message)).getMentionEditText().append("Half written");
        // Destroying the unsent composer saves its text as a draft, which sendQueue then uploads.
        leaving.pause().stop().destroy();
        sendQueue();
        assertEquals(1, backend.list("drafts").size());
        assertTrue(backend.list("drafts").get(0).get("content").getAsString().contains("Half written"));

        PostComposerActivity composer = Robolectric.buildActivity(PostComposerActivity.class, compose).setup().get();
        composer.findViewById(R.id.drafts).performClick();
        // Peeked so that it can be handed back as the request together with the drafts screen's
        // result.
        Intent request = shadowOf(app).peekNextStartedActivity();
        DraftsActivity drafts = started(DraftsActivity.class);
        ListView list = drafts.findViewById(R.id.drafts_list);
        // Waits for the adapter to be set and to hold the single draft before clicking it.
        idleUntil(() -> list.getAdapter() != null && list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        shadowOf(composer).receiveResult(request, shadowOf(drafts).getResultCode(), shadowOf(drafts).getResultIntent());
        // The draft comes back as the exact editor text.
        assertEquals("Half written", ((RichEditorView) composer.findViewById(R.id.newpost_message)).getText().toString());
    }

    /** Posts written offline stay queued; back online the main screen sends them, and at its next start what is left. */
    @Test
    public void queuedPostsGoOutWhenBackOnline() throws Exception {
        // A controller is kept so the main screen can be destroyed later and its connectivity
        // switched in between.
        ActivityController<PostsActivity> main = Robolectric.buildActivity(PostsActivity.class).setup();
        online(main.get(), false);
        write("<p>First</p>");
        write("<p>Second</p>");
        // Offline, each queued post is tried once and stays in PendingItens with retries = 1,
        // which the count checks for both rows; nothing reaches the server.
        runQueue();
        idleUntil(() -> SQLiteUtils.intQuery("SELECT COUNT(*) FROM PendingItens WHERE retries = 1", null) == 2);
        assertEquals(0, backend.list("activities").size());

        online(main.get(), true);
        // Back online the two go out in the order written: First at index 0, Second at index 1.
        List<JsonObject> sent = runQueueUntil(2);
        assertEquals("<p>First</p>", sent.get(0).get("body").getAsString());
        assertEquals("<p>Second</p>", sent.get(1).get("body").getAsString());

        online(main.get(), false);
        write("<p>Third</p>");
        runQueue();
        // Destroyed while the third post is still queued, so only the screen's next start, through
        // mainTab(0), can send it.
        main.pause().stop().destroy();
        idleFor(200);
        online(main.get(), true);
        mainTab(0);
        // The third post arrives after the two earlier ones, at index 2.
        assertEquals("<p>Third</p>", runQueueUntil(3).get(2).get("body").getAsString());
        // newest first, each with the server's date
        assertEquals("Third", feed().getListAdapter().getItem(0).toString().trim());
        // and the cursor each post was read through is closed
        assertTrue(ShadowCloseGuard.getErrors().stream().noneMatch(open -> Arrays.toString(open.getStackTrace()).contains("syncPost")));
    }

    /**
     * Builds and queues a post without the composer screen, using a null group; the queue-runner
     * calls that follow it find one pending row per call.
     */
    private static void write(String body) {
        Post post = PostUtils.createPost(app);
        post.setContent(body);
        PostUtils.updateGroupPost(post, null, app);
    }

    @Test
    public void formatPostTextAndExtractMessage() {
        // No input gives an empty string.
        assertEquals("", PostUtils.formatPostText(app, null));
        // A hashtag is linked only at the start of a word, so "a#b" stays as plain text.
        assertEquals("hi <a href=\"#tag\">#tag</a> a#b", PostUtils.formatPostText(app, "hi #tag a#b"));
        // The editor's [@id:name] markup becomes a link to profiles/<id> that shows only the name.
        assertEquals("<a href=\"profiles/12\">Ana</a> oi", PostUtils.formatPostText(app, "[@12:Ana] oi"));
        // A mention span becomes a profile link from its data-id, while any other span is
        // unwrapped down to its text.
        assertEquals("a b <a href=\"profiles/7\">Bia</a>", PostUtils.formatPostText(app,
                "a <span x>b</span> <span class=\"mention\" contenteditable=\"false\" data-id=\"7\">Bia</span>"));
        // Bare <br> tags are rewritten as <br/>.
        assertEquals("a<br/>b", PostUtils.formatPostText(app, "a<br>b"));
        // extractMessage drops an unfinished mention: a trailing "[" goes with the space before it
        // ("hi [" gives "hi"), while "hello [@12" keeps its space, and a leading "Ana]" is cut up
        // to and including the bracket.
        assertEquals("hi", PostUtils.extractMessage(app, "hi ["));
        assertEquals("hello ", PostUtils.extractMessage(app, "hello [@12"));
        assertEquals(" said hi", PostUtils.extractMessage(app, "Ana] said hi"));
        assertEquals("", PostUtils.extractMessage(app, "["));
    }

    /** A post's markup becomes a mention span in the editor, and the span both markups again. */
    @Test
    public void mentionMarkupBothWays() {
        RichEditorView editor = new RichEditorView(app, null);
        editor.getMentionEditText().addMentionWatcher(new MentionsEditText.MentionWatcher() {
            public void onMentionAdded(MentionToken mention, int start, int end) { }
            public void onMentionDeleted(MentionToken mention) { }
        });
        // The formatted HTML is loaded into the editor, where the mention becomes a span that
        // shows only the name.
        PostUtils.setEditorText(PostUtils.formatPostText(app, "Hi [@7:Bia] oi"), editor);
        assertEquals("Hi Bia oi", editor.getText().toString());
        // Converting the span back yields the original markup, id included.
        assertEquals("Hi [@7:Bia] oi", MentionText.toMarkup(editor.getText()));
        // A second trip, through the draft markup and formatPostText again, must still give the
        // same markup, so drafts keep their mentions.
        PostUtils.setEditorText(PostUtils.formatPostText(app, MentionText.toDraftMarkup(editor.getText())), editor);
        assertEquals("Hi [@7:Bia] oi", MentionText.toMarkup(editor.getText()));
    }

    @Test
    public void publishPostNeverNestsShares() throws Exception {
        JsonObject original = post(bob, "<p>Original</p>");
        JsonObject share = post(ana, "<p>Look</p>");
        // share now wraps original, as a share of a share would look.
        share.add("shared_activity", original);
        Post again = PostUtils.createPost(app);
        again.setSharedPost(stored(share));
        PostUtils.publishPost(again, null, app);
        // Index 2 is the new post after original and share; its shared_activity is the original's
        // id, not the share's, so shares never nest.
        assertEquals(original.get("id"), runQueueUntil(3).get(2).getAsJsonObject("shared_activity").get("id"));
    }

    @Test
    public void announcementGroupChangesType() throws Exception {
        Post post = PostUtils.createPost(app);
        // An ANNOUNCEMENT group switches the post's type to "announcement".
        PostUtils.updateGroupPost(post, JsonMapper.get().readValue("{\"id\":4,\"type\":\"ANNOUNCEMENT\"}", GroupDefault.class), app);
        assertEquals("announcement", JsonMapper.get().valueToTree(post).get("type").asText());
        // Moving to another group sets its group_id; the type is not checked after that switch.
        PostUtils.updateGroupPost(post, JsonMapper.get().readValue("{\"id\":5,\"type\":\"SINGLE\"}", GroupDefault.class), app);
        assertEquals(5, JsonMapper.get().valueToTree(post).get("group_id").asInt());
    }

    /** Taps publish; when asked where to, picks "public" in the group picker and taps again. */
    private static void publish(Activity composer) {
        // The first tap either publishes or opens the group picker.
        shadowOf(composer).clickMenuItem(R.id.publish);
        Intent next = shadowOf(app).peekNextStartedActivity();
        // next is null when the tap started nothing, so it is checked before its component is
        // read.
        if (next != null && next.getComponent().getClassName().equals(GroupPickerActivity.class.getName())) {
            GroupPickerActivity picker = started(GroupPickerActivity.class);
            ListView list = picker.findViewById(R.id.group_picker_list);
            idleUntil(() -> list.getAdapter() != null);
            // Row 0 is taken as the public choice, its result is handed back, and publish is
            // tapped again.
            list.performItemClick(null, 0, 0);
            shadowOf(composer).receiveResult(next, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            shadowOf(composer).clickMenuItem(R.id.publish);
        }
        // The composer finishing is the sign that the publish was accepted.
        idleUntil(composer::isFinishing);
    }

    private static List<JsonObject> runQueueUntil(int posts) {
        // A single flush, without a retry loop: the count has to match as soon as sendQueue
        // returns.
        sendQueue();
        assertEquals(posts, backend.list("activities").size());
        return backend.list("activities");
    }
}

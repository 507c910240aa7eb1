/*
 * Robolectric tests that open NewGalleryActivity on a composer attachment and check the viewer
 * fragment it shows: a WebView document viewer for a pdf and a video player for an mp4. open
 * writes the file and saves its Attachment row, starts the gallery from a plain activity, and
 * waits until a fragment fills the gallery container. Connectivity is switched with
 * Fixture.online, which changes both the backend and the shadowed network state.
 */
package app.attachment.viewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static testing.Fixture.*;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import testing.Harness;
import zalnovel.model.Attachment;
import zalnovel.ui.activity.NewGalleryActivity;
import zalnovel.zema.R;

/** The composer's gallery shows an uploaded attachment in the viewer for its type. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentViewerTest {

    /** A file attached in the composer, sent at this url or not yet (null): the gallery sends it, then shows its viewer. */
    private ActivityController<NewGalleryActivity> open(String name, String url) throws Exception {
        signIn();
        File file = new File(app.getFilesDir(), name);
        // The file's content is its own name, so the file exists and is not empty.
        Files.write(file.toPath(), name.getBytes());
        Attachment attachment = new Attachment(file.getPath(), null);
        attachment.setUrl(url);
        attachment.save();
        Activity composer = Robolectric.setupActivity(Activity.class);
        NewGalleryActivity.start(composer, file.getPath());
        // The gallery is built from the intent the composer fired, so it receives the same extras
        // a real start would.
        ActivityController<NewGalleryActivity> gallery = Robolectric.buildActivity(NewGalleryActivity.class, shadowOf(composer).getNextStartedActivity()).setup();
        Harness.idleUntil(() -> gallery.get().getSupportFragmentManager().findFragmentById(R.id.gallery_container) != null);
        return gallery;
    }

    private static String loaded(WebView web) {
        // Joins the last loaded url and its Authorization header, so one assert checks both.
        return shadowOf(web).getLastLoadedUrl() + " " + shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization");
    }

    @Test
    public void documentViewerLoadsAndAgainOnReconnect() throws Exception {
        NewGalleryActivity gallery = open("report.pdf", null).get();
        WebView web = gallery.findViewById(R.id.pdf_web_view);
        // The expected load is the document viewer with the uploaded file's url encoded as a query
        // parameter, followed by a bearer header carrying the signed-in token.
        String viewer = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(backend.list("attachments").get(0).get("url").getAsString()) + " Bearer " + token;
        assertEquals(viewer, loaded(web));
        // a failed image or script of the page leaves the document shown
        WebResourceRequest part = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(web).getWebViewClient().onReceivedError(web, part, null);
        assertEquals(viewer, loaded(web));
        // Going offline and then a failed load brings up the no-connection snackbar.
        online(gallery, false);
        web.loadUrl("about:blank"); // what the error client shows when the load fails
        assertEquals(gallery.getString(R.string.noConnection), ((TextView) gallery.findViewById(R.id.snackbar_text)).getText().toString());
        // Coming back online dismisses the snackbar and loads the same url with the same header
        // again.
        online(gallery, true);
        assertNull(gallery.findViewById(R.id.snackbar_text));
        assertEquals(viewer, loaded(web));
        // offline while the viewer's view is gone: no snackbar and no crash
        Fragment fragment = gallery.getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        // Detaching destroys the fragment's view but keeps the fragment, which is the case checked
        // next.
        gallery.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        online(gallery, false);
        assertNull(gallery.findViewById(R.id.snackbar_text));
        online(gallery, true);
        // a sent file's address with its own query reaches the viewer whole
        String shared = "https://files.example/shared.pdf?v=2&dl=1";
        WebView other = open("shared.pdf", shared).get().findViewById(R.id.pdf_web_view);
        // getQueryParameter decodes the parameter, so equality shows that the inner ? and &
        // survived encoding.
        assertEquals(shared, Uri.parse(shadowOf(other).getLastLoadedUrl()).getQueryParameter("url"));
    }

    @Test
    public void videoViewerPlaysOnlyWhenStartedAndVisible() throws Exception {
        ActivityController<NewGalleryActivity> gallery = open("clip.mp4", null);
        VideoAttachmentFragment video = (VideoAttachmentFragment) gallery.get().getSupportFragmentManager().findFragmentById(R.id.gallery_container);
        // Collects playWhenReady after each step into one string: started and visible plays,
        // hidden stops, visible again plays, stopped stays off even when visible, and starting
        // again resumes.
        StringBuilder playing = new StringBuilder().append(video.player.getPlayWhenReady());
        video.setUserVisibleHint(false);
        playing.append(video.player.getPlayWhenReady());
        video.setUserVisibleHint(true);
        playing.append(video.player.getPlayWhenReady());
        // pause and then stop move the activity through both lifecycle steps before visibility is
        // set again.
        gallery.pause().stop();
        video.setUserVisibleHint(true);
        playing.append(video.player.getPlayWhenReady());
        gallery.start();
        assertEquals("truefalsetruefalsetrue", playing.append(video.player.getPlayWhenReady()).toString());
    }
}

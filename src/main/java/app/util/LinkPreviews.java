/*
 * Fetches a page on one background thread and pulls its title, description and image out with
 * regular expressions; the card beside the view is set to resolving first, then updated, and the
 * listener called, on the view's thread once the fetch ends. Requests wait their turn on the
 * single-thread executor, so results arrive in the order they were asked for.
 */
package app.util;

import android.text.Html;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import zalnovel.model.ResolvedLink;
import zalnovel.ui.view.link.LinkViewSummary;
import zalnovel.zema.R;

/**
 * Link cards: the title, description and image a page gives for itself (og: or plain meta tags).
 */
public final class LinkPreviews {

    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONTENT = Pattern.compile("content\\s*=\\s*[\"']([^\"']*)", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)<", Pattern.CASE_INSENSITIVE);

    // The link card beside the view shows it resolving, then the result (null: no title or failed)
    public static void resolve(View view, String link, Listener listener) {
        // The card is looked up in the view's parent, so the view must have a sibling with id
        // single_link_view.
        LinkViewSummary card = ((View) view.getParent()).findViewById(R.id.single_link_view);
        card.setResolving(link);
        executor.execute(() -> {
            ResolvedLink resolved = fetch(link);
            // view.post moves back to the UI thread before touching the card or the listener.
            view.post(() -> {
                card.setResolved(link, resolved);
                listener.onResolved(link, resolved);
            });
        });
    }

    private static ResolvedLink fetch(String link) {
        // try-with-resources closes the response on every path, including the early returns.
        try (Response response = client.newCall(new Request.Builder().url(link).build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            String html = response.body().string();
            String title = meta(html, "og:title");
            // Without og:title the page's title element is used, with HTML entities decoded and
            // surrounding whitespace trimmed.
            if (title == null) {
                Matcher matcher = TITLE.matcher(html);
                title = matcher.find() ? Html.fromHtml(matcher.group(1)).toString().trim() : null;
            }
            // A page with no usable title gives null, so no preview is made even when a
            // description or image exists.
            if (title == null || title.isEmpty()) {
                return null;
            }
            String description = meta(html, "og:description");
            // The description falls back from og:description to the plain description tag; the
            // image has no fallback and may be null.
            return new ResolvedLink(link, title, description != null ? description : meta(html, "description"),
                    meta(html, "og:image"));
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    // The content of the first meta tag with this property or name
    private static String meta(String html, String name) {
        // Compiled per call because the name varies; Pattern.quote makes the name match literally.
        Pattern attribute = Pattern.compile("(property|name)\\s*=\\s*[\"']" + Pattern.quote(name) + "[\"']",
                Pattern.CASE_INSENSITIVE);
        Matcher tag = META.matcher(html);
        while (tag.find()) {
            // Only the first tag carrying the attribute counts: if it has no content attribute,
            // null is returned without looking at later tags.
            if (attribute.matcher(tag.group()).find()) {
                Matcher content = CONTENT.matcher(tag.group());
                return content.find() ? Html.fromHtml(content.group(1)).toString() : null;
            }
        }
        return null;
    }

    public interface Listener {
        void onResolved(String link, @Nullable ResolvedLink resolved);
    }
}

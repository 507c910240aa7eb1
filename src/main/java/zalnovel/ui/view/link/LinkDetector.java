/*
 * TextWatcher that scans the text after each edit for the first complete link and hands it to a
 * Resolver once. lastLink keeps later edits from resolving the same link again, and the resolve
 * callback clears it when no result came back.
 */
package zalnovel.ui.view.link;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.LinkPreviews;

/**
 * Resolves the first link once a space follows it or it was pasted.
 */
public class LinkDetector implements TextWatcher {

    private static final Pattern LINK = Pattern.compile("(https?://|www\\.)[^\\s<>\"]+", Pattern.CASE_INSENSITIVE);

    private final Resolver resolver;
    private String lastLink;
    private boolean pasted;

    public LinkDetector(Resolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An edit that inserts more than one character at once counts as a paste; typing inserts
        // one at a time.
        pasted = count > 1;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Matcher matcher = LINK.matcher(s);
        while (matcher.find()) {
            boolean complete = matcher.end() < s.length() ? Character.isWhitespace(s.charAt(matcher.end())) : pasted;
            if (!complete) {
                continue;
            }
            String link = matcher.group().toLowerCase().startsWith("www.") ? "http://" + matcher.group() : matcher.group();
            if (!link.equals(lastLink)) {
                lastLink = link;
                // a link without a card is tried again on the next edit
                resolver.resolve(link, (resolvedLink, resolved) -> {
                    // The reset applies only if no newer link has taken lastLink's place while
                    // this one resolved.
                    if (resolved == null && resolvedLink.equals(lastLink)) {
                        lastLink = null;
                    }
                });
            }
            // The loop stops at the first complete link, new or not, so later links in the text
            // are never resolved.
            return;
        }
    }

    public interface Resolver {
        void resolve(String link, LinkPreviews.Listener resolvedListener);
    }
}

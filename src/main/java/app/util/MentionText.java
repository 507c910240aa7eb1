/*
 * Turns a Spanned editor text into a string by copying the text between mention spans and writing
 * each span's MentionToken as markup in place of its visible text; a CharSequence without spans
 * comes back as its String.valueOf.
 */
package app.util;

import android.text.Spanned;

import com.linkedin.android.spyglass.mentions.MentionSpan;

import java.util.Arrays;

import editor.mentions.MentionToken;

/**
 * Writes editor text with each mention span replaced by its markup.
 */
public final class MentionText {

    // A mention of Ana with id 12 becomes "[@12:Ana]"
    public static String toMarkup(CharSequence text) {
        return replaceMentions(text, false);
    }

    // The same mention as the editable span drafts keep
    public static String toDraftMarkup(CharSequence text) {
        return replaceMentions(text, true);
    }

    private static String replaceMentions(CharSequence text, boolean draft) {
        if (!(text instanceof Spanned)) {
            return String.valueOf(text);
        }
        Spanned spanned = (Spanned) text;
        MentionSpan[] spans = spanned.getSpans(0, spanned.length(), MentionSpan.class);
        // Sorted by start so the text is copied left to right, since getSpans promises no order.
        Arrays.sort(spans, (a, b) -> spanned.getSpanStart(a) - spanned.getSpanStart(b));
        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (MentionSpan span : spans) {
            int start = spanned.getSpanStart(span);
            // A span that starts inside the previous one is skipped, so of overlapping mentions
            // only the first is written.
            if (start < index) {
                continue;
            }
            MentionToken mention = span.getMention();
            sb.append(spanned, index, start).append(draft
                    ? "<span class=\"mention\" contenteditable=\"false\" data-id=\"" + mention.getId() + "\">" + mention.getName() + "</span>"
                    : "[@" + mention.getId() + ":" + mention.getName() + "]");
            index = spanned.getSpanEnd(span);
        }
        // Copies whatever follows the last mention, or the whole text when there is none.
        return sb.append(spanned, index, spanned.length()).toString();
    }
}

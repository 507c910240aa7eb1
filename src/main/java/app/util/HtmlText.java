/*
 * Converts between post HTML and Android Spanned text: fromHtml delegates to PostUtils, while
 * toText walks the text one position at a time, writing closing and then opening tags for bold
 * StyleSpans and URLSpans before each character.
 */
package app.util;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import app.posts.PostUtils;

/**
 * Post HTML through Android's parser: only links and bold survive as tags.
 */
public final class HtmlText {

    public static Spanned fromHtml(String html) {
        return PostUtils.toSpanned(html);
    }

    // Plain text with <a href="…">…</a> links and <b>…</b> bold runs
    public static String toText(Spanned text) {
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        StyleSpan[] styles = text.getSpans(0, text.length(), StyleSpan.class);
        StringBuilder sb = new StringBuilder();
        // Runs up to and including length so spans that end at the last character still get their
        // closing tags.
        for (int i = 0; i <= text.length(); i++) {
            for (StyleSpan style : styles) {
                // Closing before opening, with bold closed outside links, nests tags properly: a
                // link and a bold run over the same range give an a tag, then b, the text, /b, /a;
                // zero-length spans are skipped.
                if ((style.getStyle() & Typeface.BOLD) != 0 && text.getSpanEnd(style) == i && text.getSpanStart(style) < i) {
                    sb.append("</b>");
                }
            }
            for (URLSpan link : links) {
                if (text.getSpanEnd(link) == i && text.getSpanStart(link) < i) {
                    sb.append("</a>");
                }
            }
            for (URLSpan link : links) {
                if (text.getSpanStart(link) == i && text.getSpanEnd(link) > i) {
                    sb.append("<a href=\"").append(link.getURL()).append("\">");
                }
            }
            for (StyleSpan style : styles) {
                if ((style.getStyle() & Typeface.BOLD) != 0 && text.getSpanStart(style) == i && text.getSpanEnd(style) > i) {
                    sb.append("<b>");
                }
            }
            // The extra pass at i equal to length only writes closing tags.
            if (i < text.length()) {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }
}

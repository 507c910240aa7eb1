package app.util;

import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

/**
 * Round trip of post HTML through Android's parser: entities and unknown tags are resolved, and
 * only links and bold survive as tags.
 */
public final class HtmlText {

    private HtmlText() {
    }

    public static Spanned fromHtml(String html) {
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    /**
     * Plain text with links written as <a href="…">…</a> and bold runs as <b>…</b>, e.g. a span
     * for "#tag" gives <a href="#tag">#tag</a>. Links open outside bold at the same position.
     */
    public static String toText(Spanned text) {
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        StyleSpan[] styles = text.getSpans(0, text.length(), StyleSpan.class);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= text.length(); i++) {
            for (StyleSpan style : styles) {
                if (isBold(style) && text.getSpanEnd(style) == i && text.getSpanStart(style) < i) {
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
                if (isBold(style) && text.getSpanStart(style) == i && text.getSpanEnd(style) > i) {
                    sb.append("<b>");
                }
            }
            if (i < text.length()) {
                sb.append(text.charAt(i));
            }
        }
        return sb.toString();
    }

    private static boolean isBold(StyleSpan span) {
        return (span.getStyle() & Typeface.BOLD) != 0;
    }
}

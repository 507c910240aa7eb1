// Stand-in for spyglass's MentionsEditText: an EditText that holds mentions as spans and finds '@' query tokens.
package com.linkedin.android.spyglass.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

import com.linkedin.android.spyglass.mentions.MentionSpan;

import java.util.ArrayList;
import java.util.List;

import b.f.a.a.c.b_2;

public class MentionsEditText extends EditText {

    /** Told when a mention is added to the text or removed from it. */
    public interface c_2 {
        void onMentionAdded(b_2 mention, int start, int end);

        void onMentionDeleted(b_2 mention);
    }

    /** Content listener: rich content (an image) committed by the keyboard. */
    public interface g_2 {
        void a(Uri uri);
    }

    /** Clipboard listener: e() gives the selection as markup for copy/cut, k() runs after a paste. */
    public interface h_2 {
        void k();

        String e();
    }

    private final List<c_2> mentionWatchers = new ArrayList<>();
    private b.f.a.a.a.c_2 spanConfig = new b.f.a.a.a.c_2.a_2().a();
    private g_2 contentListener;
    private h_2 pasteListener;
    // Receives the query token at the cursor after each change, or null when there is none.
    b.f.a.a.c.b.a_2 queryTokenReceiver;
    private b.f.a.a.c.c_2 lastToken;

    public MentionsEditText(Context context) {
        this(context, null);
    }

    public MentionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            private MentionSpan[] before;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = ((Spanned) s).getSpans(0, s.length(), MentionSpan.class);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // an edited mention stops being one
                for (MentionSpan span : before) {
                    int spanStart = s.getSpanStart(span);
                    if (spanStart >= 0 && s.subSequence(spanStart, s.getSpanEnd(span)).toString()
                            .equals(span.getMention().getName())) {
                        continue;
                    }
                    s.removeSpan(span);
                    for (c_2 watcher : mentionWatchers) {
                        watcher.onMentionDeleted(span.getMention());
                    }
                }
                findQueryToken();
            }
        });
    }

    /** Replaces [start, end) of text with the mention's name; typed adds a space and moves the cursor past it. */
    public void a(b_2 mention, Editable text, int start, int end, boolean typed) {
        String name = mention.getName();
        text.replace(start, end, typed ? name + " " : name);
        text.setSpan(new MentionSpan(mention, spanConfig), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (typed) {
            setSelection(start + name.length() + 1);
        }
        for (c_2 watcher : mentionWatchers) {
            watcher.onMentionAdded(mention, start, start + name.length());
        }
    }

    public void a(c_2 watcher) {
        mentionWatchers.add(watcher);
    }

    public void setMentionSpanConfig(b.f.a.a.a.c_2 config) {
        spanConfig = config;
    }

    public void setContentAvailableListener(g_2 listener) {
        contentListener = listener;
    }

    public void setOnTextPasted(h_2 listener) {
        pasteListener = listener;
    }

    /** The token at the cursor: '@' at the start or after a space, then at least one non-space character. */
    b.f.a.a.c.c_2 currentQueryToken() {
        Editable text = getText();
        int cursor = getSelectionStart() < 0 ? text.length() : getSelectionStart();
        int at = cursor - 1;
        while (at >= 0 && text.charAt(at) != '@' && !Character.isWhitespace(text.charAt(at))) {
            at--;
        }
        if (at < 0 || text.charAt(at) != '@' || at == cursor - 1
                || (at > 0 && !Character.isWhitespace(text.charAt(at - 1)))
                || text.getSpans(at, cursor, MentionSpan.class).length > 0) {
            return null;
        }
        return new b.f.a.a.c.c_2(text.subSequence(at + 1, cursor).toString(), at);
    }

    private void findQueryToken() {
        b.f.a.a.c.c_2 token = currentQueryToken();
        if (queryTokenReceiver != null && (token == null ? lastToken != null : !token.equals(lastToken))) {
            lastToken = token;
            queryTokenReceiver.onQueryReceived(token);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Editable text = getText();
        if (text == null) { // during construction
            return;
        }
        for (MentionSpan span : text.getSpans(0, text.length(), MentionSpan.class)) {
            span.selected = Math.min(selStart, selEnd) < text.getSpanEnd(span)
                    && Math.max(selStart, selEnd) > text.getSpanStart(span);
        }
        invalidate();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (pasteListener != null && (id == android.R.id.copy || id == android.R.id.cut)) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, pasteListener.e()));
            if (id == android.R.id.cut) {
                getText().delete(Math.min(getSelectionStart(), getSelectionEnd()),
                        Math.max(getSelectionStart(), getSelectionEnd()));
            }
            return true;
        }
        boolean handled = super.onTextContextMenuItem(id);
        if (pasteListener != null && (id == android.R.id.paste || id == android.R.id.pasteAsPlainText)) {
            pasteListener.k();
        }
        return handled;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null || contentListener == null) {
            return connection;
        }
        EditorInfoCompat.setContentMimeTypes(outAttrs, new String[]{"image/*"});
        return InputConnectionCompat.createWrapper(connection, outAttrs, (info, flags, opts) -> {
            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    info.requestPermission();
                } catch (Exception e) {
                    return false;
                }
            }
            contentListener.a(info.getContentUri());
            return true;
        });
    }
}

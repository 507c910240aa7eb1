// Stand-in for spyglass's MentionsEditText: an EditText that holds mentions as spans.
package com.linkedin.android.spyglass.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;

import editor.mentions.MentionToken;

public class MentionsEditText extends EditText {

    public interface MentionWatcher {
        void onMentionAdded(MentionToken mention, int start, int end);

        void onMentionDeleted(MentionToken mention);
    }

    /** Told of an image the keyboard commits. */
    public interface ContentAvailableListener {
        void onContentAvailable(Uri uri);
    }

    /** The selection as markup for copy/cut, and a paste. */
    public interface OnTextPasted {
        void onTextPasted();

        String getSelectionMarkup();
    }

    private MentionWatcher mentionWatcher;
    private MentionSpanConfig spanConfig = new MentionSpanConfig();
    private ContentAvailableListener contentListener;
    private OnTextPasted pasteListener;
    // run after each change, edited mentions gone (RichEditorView finds the query token)
    Runnable changed;

    public MentionsEditText(Context context) {
        super(context);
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
                    int start = s.getSpanStart(span);
                    if (start < 0 || !s.subSequence(start, s.getSpanEnd(span)).toString().equals(span.getMention().getName())) {
                        s.removeSpan(span);
                        mentionWatcher.onMentionDeleted(span.getMention());
                    }
                }
                changed.run();
            }
        });
    }

    /** Replaces [start, end) of text with the mention's name; typed adds a space and moves the cursor past it. */
    public void insertMention(MentionToken mention, Editable text, int start, int end, boolean typed) {
        String name = mention.getName();
        text.replace(start, end, typed ? name + " " : name);
        text.setSpan(new MentionSpan(mention, spanConfig), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (typed) {
            setSelection(start + name.length() + 1);
        }
        mentionWatcher.onMentionAdded(mention, start, start + name.length());
    }

    public void addMentionWatcher(MentionWatcher watcher) {
        // Replaces any earlier watcher, unlike spyglass, which keeps a list and tells each one.
        mentionWatcher = watcher;
    }

    public void setMentionSpanConfig(MentionSpanConfig config) {
        spanConfig = config;
    }

    public void setContentAvailableListener(ContentAvailableListener listener) {
        contentListener = listener;
    }

    public void setOnTextPasted(OnTextPasted listener) {
        pasteListener = listener;
    }

    /** A mention the selection touches is drawn selected. */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Editable text = getText();
        if (text != null) { // null during construction
            for (MentionSpan span : text.getSpans(0, text.length(), MentionSpan.class)) {
                span.selected = Math.min(selStart, selEnd) < text.getSpanEnd(span) && Math.max(selStart, selEnd) > text.getSpanStart(span);
            }
            invalidate();
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.copy || id == android.R.id.cut) {
            ClipData markup = ClipData.newPlainText(null, pasteListener.getSelectionMarkup());
            super.onTextContextMenuItem(id);
            ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(markup);
            return true;
        }
        boolean handled = super.onTextContextMenuItem(id);
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            pasteListener.onTextPasted();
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
            try {
                if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                    info.requestPermission();
                }
            } catch (Exception e) {
                return false;
            }
            contentListener.onContentAvailable(info.getContentUri());
            return true;
        });
    }
}

// Stand-in for spyglass's RichEditorView: a MentionsEditText with a list of mention suggestions.
package com.linkedin.android.spyglass.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import b.f.a.a.c.b_2;
import b.f.a.a.c.c_2;

public class RichEditorView extends FrameLayout {
    private final MentionsEditText editText;
    private final ArrayAdapter<b_2> adapter;
    private b.f.a.a.c.b.a_2 receiver;
    private c_2 currentToken;
    private View suggestionsContainer;

    public RichEditorView(Context context) {
        this(context, null);
    }

    public RichEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new MentionsEditText(context);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new ArrayAdapter<b_2>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getName());
                return view;
            }
        };
        editText.queryTokenReceiver = token -> {
            currentToken = token;
            if (token == null) {
                showSuggestions(false);
            } else if (receiver != null) {
                receiver.onQueryReceived(token);
            }
            return null;
        };
    }

    public MentionsEditText getMentionEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setQueryTokenReceiver(b.f.a.a.c.b.a_2 receiver) {
        this.receiver = receiver;
    }

    public void a(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /** The list shows the suggestions; the container is shown only while there are some. */
    public void a(ListView list, View container) {
        suggestionsContainer = container;
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            c_2 token = editText.currentQueryToken();
            if (token != null) {
                editText.a(adapter.getItem(position), getText(), token.getStart(),
                        token.getStart() + 1 + token.getKeywords().length(), true);
            }
            showSuggestions(false);
        });
        showSuggestions(false);
    }

    /** Shows the suggestions found for a query token, unless the user has typed on since. */
    public void a(b.f.a.a.b.b_2 result, String bucket) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> a(result, bucket));
            return;
        }
        if (!result.getQueryToken().equals(currentToken)) {
            return;
        }
        adapter.clear();
        adapter.addAll(result.getSuggestions());
        showSuggestions(!adapter.isEmpty());
    }

    private void showSuggestions(boolean show) {
        if (suggestionsContainer != null) {
            suggestionsContainer.setVisibility(show ? VISIBLE : GONE);
        }
    }
}

// Stand-in for spyglass's RichEditorView: a MentionsEditText with a list of mention suggestions.
package com.linkedin.android.spyglass.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;

import editor.mentions.MentionToken;

public class RichEditorView extends FrameLayout {
    private final MentionsEditText editText;
    private final ArrayAdapter<MentionToken> adapter;
    private QueryTokenReceiver receiver;
    private QueryToken currentToken;
    private View suggestionsContainer;

    public RichEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new MentionsEditText(context);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        // the receiver is told each new query token; without one the suggestions hide
        editText.changed = () -> {
            QueryToken token = queryToken(getText());
            if (token == null ? currentToken != null : !token.equals(currentToken)) {
                currentToken = token;
                if (token == null) {
                    showSuggestions(false);
                } else {
                    receiver.onQueryReceived(token);
                }
            }
        };
    }

    /** The token at the cursor: '@' at the start or after a space, then non-space characters. */
    private QueryToken queryToken(Editable text) {
        int cursor = editText.getSelectionStart() < 0 ? text.length() : editText.getSelectionStart();
        int at = cursor - 1;
        while (at >= 0 && text.charAt(at) != '@' && !Character.isWhitespace(text.charAt(at))) {
            at--;
        }
        // Only '@' tokens count, unlike spyglass's default tokenizer, which also queries a plain
        // word once four characters are typed.
        if (at < 0 || text.charAt(at) != '@' || at == cursor - 1 || (at > 0 && !Character.isWhitespace(text.charAt(at - 1)))
                || text.getSpans(at, cursor, MentionSpan.class).length > 0) {
            return null;
        }
        return new QueryToken(text.subSequence(at + 1, cursor).toString(), at);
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

    public void setQueryTokenReceiver(QueryTokenReceiver receiver) {
        this.receiver = receiver;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /** A click puts the mention in place of the token; the container shows only while there are suggestions. */
    public void setSuggestionsList(ListView list, View container) {
        suggestionsContainer = container;
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> editText.insertMention(adapter.getItem(position), getText(),
                currentToken.getStart(), currentToken.getStart() + 1 + currentToken.getKeywords().length(), true));
        showSuggestions(false);
    }

    /** Shows the suggestions found for a query token, unless the user has typed on since. */
    public void onReceiveSuggestionsResult(SuggestionsResult result, String bucket) {
        // The bucket is ignored and each result replaces the list, unlike spyglass, which merges
        // the results of every bucket a query waits on.
        if (result.getQueryToken().equals(currentToken)) {
            adapter.clear();
            adapter.addAll(result.getSuggestions());
            showSuggestions(!adapter.isEmpty());
        }
    }

    private void showSuggestions(boolean show) {
        suggestionsContainer.setVisibility(show ? VISIBLE : GONE);
    }
}

/*
 * TextWatcher for a MentionsEditText that looks back from the cursor after each edit for an '@'
 * query and passes its keywords to the configured search. SearchConfig holds the minimum keyword
 * length and the search callback. lastToken stops the same query from being searched twice in a
 * row. setSearchConfig must be called before text changes, because scan reads config.
 */
package zalnovel.ui.view.link;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import com.linkedin.android.spyglass.tokenization.QueryToken;

/**
 * Watches the editor for an '@' query at the cursor and searches it once it is long enough.
 */
public class MentionHelper implements TextWatcher {

    private final MentionsEditText editText;
    private SearchConfig config;
    private QueryToken lastToken;

    public MentionHelper(MentionsEditText editText) {
        this.editText = editText;
    }

    public void setSearchConfig(SearchConfig config) {
        this.config = config;
    }

    // '@' at the start or after a space, then no space; forced skips the checks
    public void scan(CharSequence text, boolean force) {
        // A negative selection means there is no cursor, so the end of the text is used; the
        // cursor is also capped at the text length.
        int cursor = editText.getSelectionStart() < 0 ? text.length() : Math.min(editText.getSelectionStart(), text.length());
        int at = cursor - 1;
        // Walks left until it reaches '@', whitespace or the start. For "hi @an" with the cursor
        // at 6, it stops at index 3.
        while (at >= 0 && text.charAt(at) != '@' && !Character.isWhitespace(text.charAt(at))) {
            at--;
        }
        // Rejected cases are: no '@' found, '@' right before the cursor (an empty query), '@'
        // inside a word as in "a@b", and a range already covered by a MentionSpan. Each one clears
        // lastToken, so the next valid query is searched even if it repeats an earlier one.
        if (at < 0 || text.charAt(at) != '@' || at == cursor - 1
                || (at > 0 && !Character.isWhitespace(text.charAt(at - 1)))
                || (text instanceof Spanned && ((Spanned) text).getSpans(at, cursor, MentionSpan.class).length > 0)) {
            lastToken = null;
            return;
        }
        // The keywords are the text between '@' and the cursor, and the token records the '@'
        // index. For "hi @an" with the cursor at 6, the keywords are "an" at index 3.
        QueryToken token = new QueryToken(text.subSequence(at + 1, cursor).toString(), at);
        // With threshold 2, "a" is not searched and "an" is. A token equal to lastToken is skipped
        // unless forced.
        if (force || (token.getKeywords().length() >= config.threshold && !token.equals(lastToken))) {
            lastToken = token;
            config.search.search(token, token.getKeywords());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        scan(s, false);
    }

    public interface Search {
        void search(QueryToken queryToken, String keywords);
    }

    public static class SearchConfig {
        final int threshold;
        final Search search;

        public SearchConfig(int threshold, Search search) {
            this.threshold = threshold;
            this.search = search;
        }
    }
}

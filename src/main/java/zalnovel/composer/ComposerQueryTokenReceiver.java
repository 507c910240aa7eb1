/*
 * Serves the mention editor's '@' queries synchronously from the composer's local user search,
 * delivering the suggestions under the bucket name "local" before returning.
 */
package zalnovel.composer;

import java.util.Collections;
import java.util.List;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;

/**
 * Answers each '@' query at once with the matching local users.
 */
class ComposerQueryTokenReceiver implements QueryTokenReceiver {
    private final PostComposerFragment fragment;

    ComposerQueryTokenReceiver(PostComposerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public List<String> onQueryReceived(QueryToken queryToken) {
        fragment.editor.onReceiveSuggestionsResult(new SuggestionsResult(queryToken, fragment.findUsersByName(queryToken.getKeywords())), "local");
        // The returned list names the buckets this query fills; "local" has already been delivered
        // above, so no results are left pending.
        return Collections.singletonList("local");
    }
}

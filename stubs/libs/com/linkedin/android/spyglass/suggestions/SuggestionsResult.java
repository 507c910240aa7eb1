// Stand-in for spyglass's suggestions result: the suggestions found for one query token.
package com.linkedin.android.spyglass.suggestions;

import com.linkedin.android.spyglass.tokenization.QueryToken;

import editor.mentions.MentionToken;

import java.util.List;

public class SuggestionsResult {
    private final QueryToken queryToken;
    /**
     * Typed as MentionToken where spyglass takes any list of Suggestible items.
     */
    private final List<MentionToken> suggestions;

    public SuggestionsResult(QueryToken queryToken, List<MentionToken> suggestions) {
        this.queryToken = queryToken;
        this.suggestions = suggestions;
    }

    public QueryToken getQueryToken() {
        return queryToken;
    }

    public List<MentionToken> getSuggestions() {
        return suggestions;
    }
}

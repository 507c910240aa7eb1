/*
 * Lets MentionHelper hand a query token and its keywords to
 * PostComposerFragment.searchMentionSuggestions, which decides where the suggestions come from;
 * nothing is filtered here.
 */
package zalnovel.composer;

import com.linkedin.android.spyglass.tokenization.QueryToken;

import zalnovel.ui.view.link.MentionHelper;

/**
 * Mention queries long enough to search: the server's members, else the local users.
 */
class LocalMentionSearch implements MentionHelper.Search {
    private final PostComposerFragment fragment;

    LocalMentionSearch(PostComposerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void search(QueryToken queryToken, String keywords) {
        fragment.searchMentionSuggestions(queryToken, keywords);
    }
}

package zalnovel.composer;

import b.f.a.a.c.c_2;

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
    public void search(c_2 queryToken, String keywords) {
        fragment.searchMentionSuggestions(queryToken, keywords);
    }
}

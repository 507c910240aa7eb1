package zalnovel.composer;

import java.util.Collections;
import java.util.List;

import b.f.a.a.b.b_2;
import b.f.a.a.c.b.a_2;
import b.f.a.a.c.c_2;

/**
 * Answers each '@' query at once with the matching local users.
 */
class ComposerQueryTokenReceiver implements a_2 {
    private final PostComposerFragment fragment;

    ComposerQueryTokenReceiver(PostComposerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public List<String> onQueryReceived(c_2 queryToken) {
        fragment.editor.a(new b_2(queryToken, fragment.findUsersByName(queryToken.getKeywords())), "local");
        return Collections.singletonList("local");
    }
}

package zalnovel.composer;

import b.f.a.a.c.b_2;

import com.linkedin.android.spyglass.ui.MentionsEditText;

import app.util.EventTracker;

/**
 * Tracks the mentions added to the post being written.
 */
class ComposerMentionWatcher implements MentionsEditText.c_2 {
    private final PostComposerFragment fragment;

    ComposerMentionWatcher(PostComposerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMentionAdded(b_2 mention, int start, int end) {
        EventTracker.track(fragment.getContext(), "Mencionar", "ID do usu\u00e1rio", mention.getId());
    }

    @Override
    public void onMentionDeleted(b_2 mention) {
    }
}

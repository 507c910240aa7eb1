/*
 * Reports each mention inserted in the composer's text to EventTracker with the mentioned id;
 * deleting a mention does nothing.
 */
package zalnovel.composer;

import editor.mentions.MentionToken;

import com.linkedin.android.spyglass.ui.MentionsEditText;

import app.util.EventTracker;

/**
 * Tracks the mentions added to the post being written.
 */
class ComposerMentionWatcher implements MentionsEditText.MentionWatcher {
    private final PostComposerFragment fragment;

    ComposerMentionWatcher(PostComposerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMentionAdded(MentionToken mention, int start, int end) {
        // The event name and property label are sent exactly as written, so anything reading these
        // events depends on these strings.
        EventTracker.track(fragment.getContext(), "Mencionar", "ID do usu\u00e1rio", mention.getId());
    }

    @Override
    public void onMentionDeleted(MentionToken mention) {
    }
}

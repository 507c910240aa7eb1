/*
 * Fills the interaction list with comment rows by paging through CommentService: load asks for
 * offset 0, and each onReplies call adds that page's rows, then either asks for the next offset or
 * calls done so the rows get shown.
 */
package app.ui.fragment.interaction;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.model.Page;
import app.api.model.Reply;
import app.api.model.ReplyEntry;
import app.posts.CommentService;

/**
 * Who commented on the activity, with what; every page of comments is loaded.
 */
public class CommentsFragment extends InteractionListFragment implements CommentService.CommentLoadListener {

    /**
     * Kept so onReplies can ask for further pages of the same activity.
     */
    private int activityRemoteId;

    public static CommentsFragment newInstance(int activityRemoteId) {
        return withActivity(new CommentsFragment(), activityRemoteId);
    }

    @Override
    void load(@NonNull Context context, int activityRemoteId) {
        this.activityRemoteId = activityRemoteId;
        CommentService.loadReplies(context, activityRemoteId, 0, null, this);
    }

    @Override
    public void onReplies(@NonNull Page<Reply> page, int offset, @Nullable CharSequence query) {
        for (Reply reply : page.getItems()) add(((ReplyEntry) reply).getUser(), ((ReplyEntry) reply).getText());
        int next = offset + page.getItems().size();
        // Stops at the reported count, on an empty page (so a count that is never reached cannot
        // keep it asking), or once detached; e.g. offset 0 with 20 items and count 45 asks for
        // offset 20 next.
        if (next < page.getCount() && !page.getItems().isEmpty() && isAdded()) {
            CommentService.loadReplies(requireContext(), activityRemoteId, next, null, this);
        } else {
            done();
        }
    }

    @Override
    public void onError() {
        fail();
    }
}

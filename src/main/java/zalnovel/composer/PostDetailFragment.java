/*
 * Shows one post with its counters, like button, paged comments and options menu, and lets the
 * user comment, edit, like comments and delete. onCreateView wires the views, then shows the
 * stored post or fetches it from the server. show() fills the screen, restores a saved comment
 * draft and starts comment paging. Comment pages arrive through onRepliesLoaded, and comment edits
 * report back through onSuccess and onError. Async callbacks check isAdded before touching views,
 * because results can arrive after the fragment has gone.
 */
package zalnovel.composer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.activeandroid.Model;
import com.fasterxml.jackson.databind.JsonNode;

import app.api.ActivityService;
import app.api.ApiFactory;
import app.api.CommentApi;
import app.api.model.Page;
import app.api.model.ReplyEntry;
import app.api.parser.PostParser;
import app.posts.CommentDraftStore;
import app.posts.CommentService;
import app.posts.Likes;
import app.posts.PinnedPostService;
import app.posts.PostRepository;
import app.posts.PostUtils;
import app.util.JsonMapper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.Comment;
import zalnovel.model.CommentDraft;
import zalnovel.model.Like;
import zalnovel.model.Post;
import zalnovel.model.User;
import zalnovel.ui.activity.Background;
import zalnovel.ui.activity.PostComposerActivity;
import zalnovel.ui.activity.PostDetailActivity;
import zalnovel.ui.activity.PostHistoryActivity;
import zalnovel.ui.activity.PostInteractionActivity;
import zalnovel.zema.R;

/**
 * A post with its counters, like, comments and menu actions. A post read from the server replaces
 * the local row.
 */
public class PostDetailFragment extends Fragment implements PostRepository.ReplyListener, CommentService.CommentSaveListener {

    private static final String POST_REMOTE_ID = "zalnovel.extras.post.REMOTE_ID";
    private static final String PARENT_REMOTE_ID = "zalnovel.extras.post.parent.REMOTE_ID";
    private static final String LOAD_FROM_NETWORK = "zalnovel.extras.LOAD_FROM_NETWORK";

    /**
     * Null until show() runs; the click and menu handlers read it, so they rely on the post having
     * loaded.
     */
    private Post post;
    // comments read so far: the next page's offset
    private int loaded;
    // the comment being edited in the box, or null
    private Comment editing;
    private TextView author, text, likes, comments, shares, message;
    private Button like, more;
    private LinearLayout commentList;
    private EditText box;

    /**
     * Everything goes into the argument bundle so the fragment can be recreated; a parent id of 0
     * or less later hides the parent link.
     */
    public static PostDetailFragment newInstance(int postRemoteId, boolean finishOverNavigateUpAllowed, int parentRemoteId, boolean loadFromNetwork) {
        Bundle args = new Bundle();
        args.putInt(POST_REMOTE_ID, postRemoteId);
        args.putInt(PARENT_REMOTE_ID, parentRemoteId);
        args.putBoolean(LOAD_FROM_NETWORK, loadFromNetwork);
        PostDetailFragment fragment = new PostDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_post_detail, container, false);
        author = view.findViewById(R.id.detail_author);
        text = view.findViewById(R.id.detail_text);
        likes = view.findViewById(R.id.detail_likes);
        comments = view.findViewById(R.id.detail_comments);
        shares = view.findViewById(R.id.detail_shares);
        message = view.findViewById(R.id.detail_message);
        like = view.findViewById(R.id.detail_like);
        more = view.findViewById(R.id.detail_more_comments);
        commentList = view.findViewById(R.id.detail_comment_list);
        box = view.findViewById(R.id.detail_comment_box);

        // Only a positive parent id shows the link back to the parent post; tapping it opens the
        // detail screen for that parent.
        int parentRemoteId = requireArguments().getInt(PARENT_REMOTE_ID);
        View parent = view.findViewById(R.id.detail_parent);
        parent.setVisibility(parentRemoteId > 0 ? View.VISIBLE : View.GONE);
        parent.setOnClickListener(v -> PostDetailActivity.startByRemoteId(requireContext(), true, parentRemoteId));
        // Tabs 0 to 3 of the interaction screen follow the counter tapped: likes, comments,
        // shares, then views.
        likes.setOnClickListener(v -> openInteractions(0));
        comments.setOnClickListener(v -> openInteractions(1));
        shares.setOnClickListener(v -> openInteractions(2));
        view.findViewById(R.id.detail_views).setOnClickListener(v -> openInteractions(3));
        // showCounters runs straight after the call so the button reflects what Likes.like changed
        // on the post; likeSettled redraws again from the stored row once the like is settled.
        like.setOnClickListener(v -> {
            Likes.like(requireContext().getApplicationContext(), post, this::likeSettled);
            showCounters();
        });
        more.setOnClickListener(v -> loadComments());
        view.findViewById(R.id.detail_comment_send).setOnClickListener(v -> sendComment());

        int remoteId = requireArguments().getInt(POST_REMOTE_ID);
        // LOAD_FROM_NETWORK skips the stored copy entirely; otherwise a post missing from storage
        // also falls back to the network fetch.
        Post local = requireArguments().getBoolean(LOAD_FROM_NETWORK) ? null : Post.findByRemoteId(remoteId, true);
        if (local != null) {
            show(local);
        } else {
            fetchPost(remoteId);
        }
        return view;
    }

    private void fetchPost(int remoteId) {
        Context context = requireContext().getApplicationContext();
        // The request, parsing and saving run in the background and give null for a non-successful
        // response; the second lambda shows the post, or the load-failed message for null. The
        // application context is captured so the work keeps no reference to the fragment's
        // context.
        Background.run(() -> {
            Response<ResponseBody> response = ApiFactory.create(ActivityService.class, context).getActivity(remoteId).execute();
            if (!response.isSuccessful()) return null;
            JsonNode node = JsonMapper.get().readTree(response.body().string());
            Post fetched = JsonMapper.get().convertValue(node, Post.class);
            PostParser.fillPost(context, fetched, node, true);
            // deletePost runs before save so the server's version takes the place of the stored
            // row instead of sitting beside it.
            PostUtils.deletePost(fetched);
            fetched.save();
            return fetched;
        }, fetched -> {
            if (!isAdded()) return;
            if (fetched == null) message.setText(R.string.detail_load_failed);
            else show(fetched);
        });
    }

    /**
     * Sets this.post first because showCounters, the menu and loadComments all read it.
     * invalidateOptionsMenu lets onPrepareOptionsMenu show the actions now that a post exists.
     */
    private void show(Post post) {
        this.post = post;
        author.setText(post.getAuthor() == null ? null : post.getAuthor().getDisplayName());
        text.setText(PostUtils.toSpanned(PostUtils.formatPostText(getContext(), post.getText())));
        showCounters();
        CommentDraft draft = CommentDraftStore.findDraft(post);
        if (draft != null) box.setText(draft.getText());
        requireActivity().invalidateOptionsMenu();
        loadComments();
    }

    private void showCounters() {
        likes.setText(getString(R.string.detail_likes, post.getLikeCount()));
        comments.setText(getString(R.string.detail_comments, post.getCommentCount()));
        shares.setText(getString(R.string.detail_shares, post.getShareCount()));
        // Once liked the button stays disabled; this screen offers no unlike.
        like.setEnabled(!post.isLiked());
        like.setText(post.isLiked() ? R.string.detail_liked : R.string.detail_like);
    }

    private void openInteractions(int tab) {
        if (post != null) PostInteractionActivity.start(requireContext(), post, tab);
    }

    // as LikeResultHandler left the local row
    private void likeSettled() {
        // Only the liked flag and count are copied from the stored row onto the shown post, so a
        // doubled count or a rolled-back failure shows here; nothing happens if the row is gone or
        // the fragment detached.
        Post stored = Post.findByRemoteId(post.getRemoteId(), false);
        if (stored == null || !isAdded()) return;
        post.setLiked(stored.isLiked());
        post.setLikeCount(stored.getLikeCount());
        showCounters();
    }

    private void loadComments() {
        // Asks for the page starting at loaded, the number of comments taken so far, with no
        // query; results come back to onRepliesLoaded or onRepliesFailed.
        PostRepository.loadReplies(requireContext().getApplicationContext(), post.getRemoteId(), loaded, null, this);
    }

    @Override
    public void onRepliesLoaded(Page page, int offset, CharSequence query) {
        if (!isAdded()) return;
        // Rows already on screen are skipped by server id, so a page overlapping comments written
        // here, or fetched again, adds no duplicate rows.
        for (Object item : page.getItems()) {
            ReplyEntry entry = (ReplyEntry) item;
            if (!shown(entry.getId())) addCommentRow(entry.getUser(), new Comment(post, entry.getId(), entry.getText()));
        }
        // Example: offset 20 and a page of 10 items make loaded 30; with a total count of 45 the
        // more button stays visible, with 30 it hides.
        loaded = offset + page.getItems().size();
        more.setVisibility(loaded < page.getCount() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRepliesFailed() {
        if (isAdded()) message.setText(R.string.detail_comments_failed);
    }

    // a row shows this server comment already
    private boolean shown(int remoteId) {
        // Each row's tag is its Comment; remoteId() resolves comments written here to their server
        // id once sent, and unsent ones give 0.
        for (int i = 0; i < commentList.getChildCount(); i++) {
            if (remoteId((Comment) commentList.getChildAt(i).getTag()) == remoteId) return true;
        }
        return false;
    }

    private void addCommentRow(User user, Comment comment) {
        View row = getLayoutInflater().inflate(R.layout.item_detail_comment, commentList, false);
        // The tag ties the row to its Comment; shown() and the findViewWithTag in onSuccess depend
        // on it.
        row.setTag(comment);
        ((TextView) row.findViewById(R.id.comment_author)).setText(user == null ? null : user.getDisplayName());
        ((TextView) row.findViewById(R.id.comment_text)).setText(comment.getText());
        Button likeButton = row.findViewById(R.id.comment_like);
        likeButton.setOnClickListener(v -> {
            // Only comments with a server id can be liked; an HTTP 409 is taken as already liked
            // and disables the button just like a success.
            if (synced(comment)) CommentService.likeComment(requireContext().getApplicationContext(), comment, new Like(), new CommentService.CommentLikeListener() {
                @Override
                public void onError(int code) {
                    if (code == 409) onLiked(comment, null);
                    else PostDetailFragment.this.onError(code);
                }

                @Override
                public void onPosted(Comment comment, int likeId) {
                }

                @Override
                public void onLiked(Comment comment, Like like) {
                    likeButton.setEnabled(false);
                    likeButton.setText(R.string.detail_liked);
                }
            });
        });
        // Editing loads the comment into the box and remembers it, so the next send goes to
        // editComment instead of creating a comment.
        row.findViewById(R.id.comment_edit).setOnClickListener(v -> {
            if (!synced(comment)) return;
            editing = comment;
            box.setText(comment.getText());
        });
        row.findViewById(R.id.comment_delete).setOnClickListener(v -> {
            // After the server delete succeeds or answers 404, the comment is removed locally and
            // the post's count lowered and saved even if the fragment is detached; only the view
            // updates need it attached.
            if (synced(comment)) gone(ApiFactory.create(CommentApi.class, requireContext()).deleteComment(post.getRemoteId(), comment.getRemoteId()), () -> {
                CommentService.deleteComment(comment);
                post.setCommentCount(post.getCommentCount() - 1);
                post.save();
                if (!isAdded()) return;
                commentList.removeView(row);
                showCounters();
            });
        });
        commentList.addView(row);
    }

    // a comment written here has its server id once the queue sent it
    private int remoteId(Comment comment) {
        // Only a comment with no server id but a local row id is looked up again; the stored
        // server id is copied onto this instance so later calls skip the lookup.
        if (comment.getRemoteId() == 0 && comment.getId() != null) {
            Comment stored = Model.load(Comment.class, comment.getId());
            if (stored != null) comment.setRemoteId(stored.getRemoteId());
        }
        return comment.getRemoteId();
    }

    private boolean synced(Comment comment) {
        // Besides answering whether the comment has a server id, tells the user it is still being
        // sent when it has none.
        if (remoteId(comment) == 0) message.setText(R.string.detail_comment_sending);
        return comment.getRemoteId() != 0;
    }

    private void sendComment() {
        String typed = box.getText().toString().trim();
        if (post == null || typed.isEmpty()) return;
        // An edit sends the changed text through editComment, which reports to onSuccess or
        // onError. Otherwise a new comment with server id 0 is submitted and given a row at once
        // under the current user.
        if (editing != null) {
            editing.setText(typed);
            CommentService.editComment(requireContext().getApplicationContext(), post, editing, this);
            editing = null;
        } else {
            Comment comment = new Comment(post, 0, typed);
            CommentService.submitComment(comment, requireContext().getApplicationContext());
            addCommentRow(CurrentNetworkProvider.getCurrentUser(requireContext()), comment);
            showCounters();
        }
        // Either way the box is emptied and the saved draft dropped, since its text has now been
        // sent.
        box.setText(null);
        CommentDraftStore.deleteDraft(post.getRemoteId());
    }

    @Override
    public void onSuccess(Comment comment) {
        // findViewWithTag compares tags with equals, so the row is found when the returned Comment
        // equals the one stored on it.
        View row = isAdded() ? commentList.findViewWithTag(comment) : null;
        if (row != null) ((TextView) row.findViewById(R.id.comment_text)).setText(comment.getText());
    }

    @Override
    public void onError(int code) {
        if (isAdded()) message.setText(getString(R.string.detail_action_failed, code));
    }

    // success or 404 (already gone) runs then
    private void gone(Call<ResponseBody> call, Runnable then) {
        // The HTTP code is taken in the background and judged on the main side: 204 gives 204 /
        // 100 = 2 and runs then, and 500 reaches onError(500). A null code is reported as -1.
        Background.run(() -> call.execute().code(), code -> {
            if (code == null) onError(-1);
            else if (code / 100 == 2 || code == 404) then.run();
            else onError(code);
        });
    }

    // unsent text of a new comment stays as the post's draft
    public void onNavigateBack() {
        // The old draft is always dropped first, so emptying the box also clears it; text typed
        // while editing an existing comment is never kept as a draft.
        if (post == null) return;
        CommentDraftStore.deleteDraft(post.getRemoteId());
        String typed = box.getText().toString();
        if (editing == null && !typed.trim().isEmpty()) CommentDraftStore.saveDraft(post.getRemoteId(), typed);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.post_detail, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The action group stays hidden until a post is loaded, since every action reads post.
        menu.setGroupVisible(R.id.detail_actions, post != null);
        if (post != null) menu.findItem(R.id.detail_pin).setTitle(post.isPinned() ? R.string.detail_unpin : R.string.detail_pin);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.detail_history) {
            PostHistoryActivity.start(requireContext(), post);
        } else if (id == R.id.detail_edit) {
            PostComposerActivity.startEdit(requireContext(), post);
        } else if (id == R.id.detail_share) {
            PostComposerActivity.startShare(requireContext(), post);
        } else if (id == R.id.detail_pin) {
            // The new pinned state is saved locally only when the service reports SUCCESS. Any
            // other result shows the failure message. The menu is rebuilt either way so the pin
            // title matches.
            boolean pin = !post.isPinned();
            new PinnedPostService().setPinned(requireContext().getApplicationContext(), post.getRemoteId(), pin, result -> {
                boolean done = result == PinnedPostService.PinResult.SUCCESS;
                if (done) {
                    post.setPinned(pin);
                    post.save();
                }
                if (!isAdded()) return;
                if (!done) message.setText(R.string.detail_pin_failed);
                requireActivity().invalidateOptionsMenu();
            });
        } else if (id == R.id.detail_delete) {
            // On success or 404 the local post is removed and the box emptied, so a later
            // onNavigateBack finds no text to keep as a draft; the screen closes only if still
            // attached.
            gone(ApiFactory.create(ActivityService.class, requireContext()).deleteActivity(post.getRemoteId()), () -> {
                PostUtils.deletePost(post);
                box.setText(null);
                if (isAdded()) requireActivity().onBackPressed();
            });
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}

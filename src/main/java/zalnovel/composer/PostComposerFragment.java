/*
 * Runs the post composer screen: a rich text editor with mention suggestions, plus an attachment
 * strip, Drive file links, a link preview and an optional embedded shared post, used to write a
 * new post, edit an existing one or share another. onViewCreated reads the arguments built by
 * newInstance to choose the mode, wires mentions and link detection, runs any initial action and
 * then handles the activity's incoming intent. Device attachments from pickers, pasted keyboard
 * content and share intents pass through attachFromUri, which queues them in waitingAttachments
 * until storage permission is granted; Drive files take a separate path through loadDriveFile. The
 * chosen publish target is kept in the tag of groupNameView, where onOptionsItemSelected,
 * saveDraft and the tracking code read it. PublishPostTask turns the text into paragraph markup
 * off the main thread and hands the post to PostUtils.
 */
package zalnovel.composer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;


import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.linkedin.android.spyglass.ui.RichEditorView;

import editor.mentions.MentionToken;

import app.posts.AttachmentStore;
import app.posts.DraftService;
import app.posts.Features;
import app.posts.GroupRepository;
import app.posts.PostUtils;
import app.posts.SearchClient;
import app.ui.composer.pickers.AttachmentSourceSheet;
import app.ui.composer.pickers.FilePickerSheet;
import app.util.EventTracker;
import app.util.KeyboardUtils;
import app.util.KeyboardVisibility;
import app.util.LinkPreviews;
import app.util.MentionText;
import app.util.PickerIntents;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.Attachment;
import zalnovel.model.Draft;
import zalnovel.model.FileLink;
import zalnovel.model.GroupDefault;
import zalnovel.model.Post;
import zalnovel.model.Theme;
import zalnovel.model.User;
import zalnovel.model.es.UserSearchResult;
import zalnovel.ui.activity.DraftsActivity;
import zalnovel.ui.activity.GroupPickerActivity;
import zalnovel.ui.activity.NewGalleryActivity;
import zalnovel.ui.activity.PostsActivity;
import zalnovel.ui.activity.SBCameraActivity;
import zalnovel.ui.view.AttachmentView;
import zalnovel.ui.view.CompactAttachmentView;
import zalnovel.ui.view.SharedPostView;
import zalnovel.ui.view.link.FileLinkView;
import zalnovel.ui.view.link.LinkDetector;
import zalnovel.ui.view.link.LinkViewSummary;
import zalnovel.ui.view.link.MentionHelper;
import zalnovel.zema.R;

/**
 * Serves as its own click, file-sheet, pasted-content, paste and Drive connection listener; the
 * inner listener objects below are each built with this fragment so they can call back into its
 * package-private methods.
 */
public class PostComposerFragment extends Fragment implements View.OnClickListener, FilePickerSheet.Listener, MentionsEditText.ContentAvailableListener, MentionsEditText.OnTextPasted, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    RichEditorView editor;
    LinearLayout attachmentContainer;
    LinearLayout attachmentFileContainer;
    LinkViewSummary linkView;
    /**
     * The post being composed. fetchEditablePost or PostUtils.createPost sets it, so it stays null
     * until onViewCreated or the background lookup runs; PublishPostTask writes the content and
     * publishes it.
     */
    Post post;
    /**
     * Counts Drive metadata lookups that are still running; onOptionsItemSelected refuses to
     * publish while it is above zero, and loadDriveFile raises and lowers it on the main thread.
     */
    transient int pendingFileCount = 0;

    private FrameLayout singleImageContainer;
    private HorizontalScrollView attachmentWrapper;
    private HorizontalScrollView attachmentFileWrapper;
    private TextView groupNameView;
    private View bottomBar;
    private View publishGroupContainer;

    private SearchClient userSearchClient;
    private MentionHelper mentionHelper;
    private Draft draft;

    private GoogleApiClient driveClient;
    private TextView publishInLabel;


    /**
     * PublishPostTask clears this when publishing without a loaded draft; afterwards saveDraft
     * returns at once, so the onDestroy save stores nothing.
     */
    private boolean draftSaveEnabled = true;
    /**
     * Set when Drive is picked in the attachment source sheet and cleared by the first onConnected
     * that sees it.
     */
    private boolean openDriveOnConnect;
    // attachments waiting for the storage permission (request code 334)
    private final List<Runnable> waitingAttachments = new ArrayList<>();

    /**
     * One listener instance is shared by every file link view and every attachment view that this
     * fragment creates.
     */
    private FileLinkView.OnFileLinkRemovedListener fileLinkRemovedListener = new ComposerFileLinkRemovedListener(this);

    private AttachmentView.OnRemoveListener attachmentListener = new ComposerAttachmentRemoveListener(this);

    /**
     * Given to the editor in setupMentions; it and the watcher below are both built with this
     * fragment so they can reach its search and layout methods.
     */
    private final QueryTokenReceiver queryTokenReceiver = new ComposerQueryTokenReceiver(this);

    private final MentionsEditText.MentionWatcher mentionWatcher = new ComposerMentionWatcher(this);

    /**
     * Starts the camera only when both the camera and microphone permissions are held; otherwise
     * it asks for both under 335, and a full grant in onRequestPermissionsResult starts the camera
     * without checking again.
     */
    private void openCamera() {
        if (KeyboardUtils.hasPermission(getContext(), Manifest.permission.CAMERA)
                && KeyboardUtils.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            SBCameraActivity.startForResult(this);
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 335);
        }
    }

    /**
     * Needs write storage permission. Without it, request 229 is raised, and its grant goes
     * straight to startPhotoChooser.
     */
    private void pickPhoto() {
        if (KeyboardUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startPhotoChooser();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 229);
        }
    }

    /**
     * The chooser result returns to onActivityResult under 1339, where the picked Uri is attached.
     */
    private void startPhotoChooser() {
        startActivityForResult(Intent.createChooser(PickerIntents.imagePicker(),
                getString(R.string.pictureSelection)), 1339);
    }

    /**
     * Same permission gate as pickPhoto, but request code 987 leads to the file picker sheet, with
     * one delayed retry if showing the sheet fails.
     */
    private void requestFilePicker() {
        if (KeyboardUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showFilePickerSheet();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 987);
        }
    }

    private void showFilePickerSheet() {
        FilePickerSheet.show(getChildFragmentManager(), this);
    }

    /**
     * Any exception while showing the sheet is swallowed and reported as false, so the permission
     * callback can schedule a retry instead of crashing.
     */
    private boolean showFilePickerSheetSafely() {
        try {
            showFilePickerSheet();
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Does nothing until ensureDriveConnected has built the client. The chosen file returns to
     * onActivityResult under 446 as a DriveId extra, and a failure to launch the intent sender is
     * only printed.
     */
    private void startDrivePicker() {
        if (driveClient != null) {
            EventTracker.track(getContext(), "Enviar arquivo do drive");
            IntentSender intentSender = Drive
                    .DriveApi
                    .newOpenFileActivityBuilder()
                    .build(driveClient);
            try {
                startIntentSenderForResult(intentSender, 446, null, 0, 0, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mentions use the network theme's primary colour, with the secondary colour as the background
     * of a selected mention; when there is no theme the editor keeps its default span config.
     */
    private void applyMentionConfig() {
        Theme theme = CurrentNetworkProvider.getTheme(getContext());
        if (theme != null) {
            MentionSpanConfig.Builder config = new MentionSpanConfig.Builder();
            config.setMentionTextColor(theme.getPrimaryColor());
            config.setSelectedMentionTextColor(theme.getPrimaryColor());
            config.setSelectedMentionTextBackgroundColor(theme.getSecondaryColor());
            editor.getMentionEditText().setMentionSpanConfig(config.build());
        }
    }

    /**
     * Edit mode: the post is looked up by its remote id on a new single-thread executor and its
     * content is put in the editor on the UI thread. The bottom bar is hidden and the editor's
     * bottom padding is set to zero at once, before the lookup returns.
     */
    private void fetchEditablePost() {
        Activity activity = requireActivity();
        Executors.newSingleThreadExecutor().execute(() -> {
            post = Post.findByRemoteId(getArguments().getInt("zalnovel.extra.newPost.POST_REMOTE_ID"), false);
            activity.runOnUiThread(() -> {

                // The activity may be gone by the time the lookup finishes, and the post may have
                // no local row.
                if (getActivity() == null || getActivity().isFinishing() || post == null) {
                    return;
                }

                // A disabled container gets no clicks, so the target picker cannot open while an
                // existing post is being edited.
                publishGroupContainer.setEnabled(false);
                PostUtils.setEditorText(post.getContent(), editor);
            });
        });
        bottomBar.setVisibility(View.GONE);
        editor.setPadding(editor.getPaddingLeft(), editor.getPaddingTop(), editor.getPaddingRight(), 0);
    }

    /**
     * Share mode: starts a fresh post, loads the target group in the background when a group id
     * was passed, and hides the bottom bar. A background query then finds the local post being
     * shared and embeds it as a SharedPostView.
     */
    private void loadLocalPostToShare() {
        post = PostUtils.createPost(getContext());

        if (getArguments().containsKey("zalnovel.extra.newPost.GROUP_REMOTE_ID")) {
            GroupRepository.loadGroupAsync(getArguments().getInt("zalnovel.extra.newPost.GROUP_REMOTE_ID"),
                    new ShareGroupLoadedCallback(this));
        }


        publishInLabel.setText(R.string.new_composer_publish_in_share);
        bottomBar.setVisibility(View.GONE);
        editor.setPadding(editor.getPaddingLeft(), editor.getPaddingTop(), editor.getPaddingRight(), 0);


        // Ordering by _id descending before executeSingle picks the most recently stored row when
        // several rows share the same actionId.
        Executors.newCachedThreadPool().execute(() -> {
            Post sharedPost = new Select()
                    .from(Post.class)
                    .where("actionId = ?", getArguments().getInt("zalnovel.extra.newPost.POST_REMOTE_ID"))
                    .orderBy("_id DESC")
                    .executeSingle();

            // When the row is missing or the activity is closing, no preview is shown and post
            // keeps no shared post.
            if (sharedPost == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            sharedPost.setAttachments(AttachmentStore.findByPostId(sharedPost.getId()));

            getActivity().runOnUiThread(() -> {
                SharedPostView view = new SharedPostView(getContext());
                view.bind(sharedPost, false);

                // Set on the UI thread together with the preview; PublishPostTask later reads it
                // through getSharedPost for share tracking.
                post.setSharedPost(sharedPost);

                singleImageContainer.addView(view);

                // If the keyboard is already open the preview starts hidden; the keyboard observer
                // in onViewCreated shows singleImageContainer again once the keyboard closes in
                // share mode.
                if (KeyboardVisibility.isVisible()) {
                    singleImageContainer.setVisibility(View.GONE);
                }
            });
        });

    }

    /**
     * Phone photos go through pickPhoto. Drive sets openDriveOnConnect before connecting, which
     * onConnected consumes. The sheet is dismissed after any option, including ids that match no
     * case.
     */
    private void showAttachmentSourceSheet() {
        AttachmentSourceSheet.newInstance(((optionId, dialog) -> {
            switch (optionId) {
                case R.id.pick_from_phone:
                    pickPhoto();
                    break;
                case R.id.pick_from_drive:
                    openDriveOnConnect = true;
                    ensureDriveConnected();
                    break;
            }

            dialog.dismiss();
        }))
                .show(getChildFragmentManager(), AttachmentSourceSheet.class.getName());
    }

    /**
     * Finds the sheet under the tag of its simple class name and dismisses it; nothing happens
     * when it is not showing.
     */
    private void dismissFilePickerSheet() {
        BottomSheetDialogFragment picker = (BottomSheetDialogFragment)
                getChildFragmentManager().findFragmentByTag(FilePickerSheet.class.getSimpleName());

        if (picker != null) {
            picker.dismiss();
        }
    }

    /**
     * Exactly one item in the image strip with no files is the single-image layout made by
     * updateAttachmentLayout, so it is left as it is. In every other case both strips are shown
     * and the large container is hidden.
     */
    final void updateAttachmentVisibility() {
        if (attachmentContainer.getChildCount() == 1 &&
                attachmentFileContainer.getChildCount() == 0) {
            return;
        }

        attachmentWrapper.setVisibility(View.VISIBLE);
        attachmentFileWrapper.setVisibility(View.VISIBLE);
        singleImageContainer.setVisibility(View.GONE);

        // The link card appears only when both strips are empty and a link is present; for
        // example, removing the last attachment while a link is typed brings the card back.
        if (attachmentContainer.getChildCount() == 0 && attachmentFileContainer.getChildCount() == 0 && linkView.getCurrentLink() != null) {
            linkView.setVisibility(View.VISIBLE);
        } else {
            linkView.setVisibility(View.GONE);
        }
    }

    /**
     * Connects the query receiver and the mention watcher first, then adds the suggestion and
     * link-detection text watchers in that order.
     */
    private void setupMentions() {
        editor.setQueryTokenReceiver(queryTokenReceiver);
        editor.getMentionEditText().addMentionWatcher(mentionWatcher);

        setupSuggestions();
        setupLinkCards();
    }

    private void setupLinkCards() {
        // The detector watches the typed text, and each link it finds is handed to LinkPreviews
        // together with the editor and the detector's own resolved listener.
        editor.addTextChangedListener(new LinkDetector((link, resolvedListener) -> LinkPreviews.resolve(editor, link, resolvedListener)));
    }

    /**
     * The helper is created once and kept, since loadDraft also uses it to rescan; the threshold
     * and LocalMentionSearch decide when and how users are searched as the text changes.
     */
    private void setupSuggestions() {
        if (mentionHelper == null) {
            mentionHelper = new MentionHelper(editor.getMentionEditText());
        }

        mentionHelper.setSearchConfig(new MentionHelper.SearchConfig(KeyboardUtils.MENTION_SEARCH_THRESHOLD,
                new LocalMentionSearch(this)));
        editor.addTextChangedListener(mentionHelper);
    }

    @Override
    public void onTextPasted() {
        // Rebuilds the whole editor content: the current text is turned into mention markup,
        // formatted by PostUtils and set back, so everything is replaced, not only the pasted
        // part.
        PostUtils.setEditorText(PostUtils.formatPostText(getContext(), MentionText.toMarkup(editor.getText())), editor);
    }

    /**
     * Each case reads data only when the result is RESULT_OK: 1339 and 9218 carry a content Uri,
     * 86 a group name and id, 446 a DriveId, and 273 a draft.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1339:
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }

                // If the chooser returns without a Uri, nothing is attached.
                Uri selectedUri = data.getData();

                if (selectedUri != null) {
                    attachFromUri(selectedUri, true, "Lumen");
                }
                break;
            case 9218:
                if (resultCode == Activity.RESULT_OK) {
                    attachFromUri(data.getData(), true, "Lumen");
                }

                break;
            case 86:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing id falls back to -1, the same tag setPublishTarget uses for public
                    // posting.
                    String name = data.getStringExtra("zalnovel.result.extra.GROUP_REMOTE_NAME");
                    int id = data.getIntExtra("zalnovel.result.extra.GROUP_REMOTE_ID", -1);
                    setPublishTarget(name, id);
                    groupNameView.setTag(id);
                }
                break;
            case 446:
                if (resultCode == Activity.RESULT_OK) {
                    // loadDriveFile shows a failure toast when the extra is missing.
                    loadDriveFile(data.getParcelableExtra("response_drive_id"));
                }
                break;
            case 273:
                if (resultCode == Activity.RESULT_OK) {
                    loadDraft(data.getParcelableExtra("zalnovel.extras.DRAFT"));
                }
                break;
        }
    }

    /**
     * Click ids map to actions: images open the gallery, the group container opens the target
     * picker, and the remaining buttons start the file, attachment-source, mention and drafts
     * flows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.single_image:
            case R.id.attachment_view:
                // Only AttachmentView instances open the gallery at their attachment path; the
                // single-image FrameLayout is also routed to this case but does not pass the
                // check.
                if (v instanceof AttachmentView) {
                    NewGalleryActivity.start(v.getContext(), ((AttachmentView) v).getAttachment().getPath());
                }
                break;
            case R.id.publish_group_container:
                GroupPickerActivity.startForResult(this, false);
                break;
            case R.id.photo_add:
                requestFilePicker();
                break;
            case R.id.file_add:
                EventTracker.track(getContext(), "Clique em enviar arquivos");
                showAttachmentSourceSheet();
                break;
            case R.id.mention_add:
                editor.getMentionEditText().append("@");
                KeyboardUtils.showKeyboard(v.getContext(), editor.getMentionEditText());
                break;
            // The current text is saved first, without syncing, so the drafts screen receives an
            // up-to-date draft object.
            case R.id.drafts:
                saveDraft(false);
                DraftsActivity.startForResult(PostComposerFragment.this, draft);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for the publish item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.publish, menu);

        // Any arguments that carry a post id, edit or share, rename the publish item to the save
        // title.
        if (getArguments().containsKey("zalnovel.extra.newPost.POST_REMOTE_ID")) {
            menu.findItem(R.id.publish).setTitle(R.string.composer_save_menu_item);
        }
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only finds views and sets listeners here; mentions, mode handling and loading of content
        // wait until onViewCreated.
        View view = inflater.inflate(R.layout.fragment_post_composer, container, false);

        groupNameView = view.findViewById(R.id.group_name);
        editor = view.findViewById(R.id.newpost_message);
        attachmentContainer = view.findViewById(R.id.attachment_container);
        singleImageContainer = view.findViewById(R.id.single_image);
        attachmentWrapper = view.findViewById(R.id.attachment_wrapper);
        attachmentFileContainer = view.findViewById(R.id.attachment_file_container);
        bottomBar = view.findViewById(R.id.bottom_bar);
        attachmentFileWrapper = view.findViewById(R.id.attachment_file_wrapper);
        linkView = view.findViewById(R.id.single_link_view);
        publishGroupContainer = view.findViewById(R.id.publish_group_container);
        publishInLabel = view.findViewById(R.id.publish_in_label);

        // -2 marks that no publish target was chosen yet
        groupNameView.setTag(-2);

        publishGroupContainer.setOnClickListener(this);

        // The photo and file buttons are shown only when the file.upload feature is on, but their
        // click listeners are set either way.
        int visibility = Features.isEnabled("file.upload") ? View.VISIBLE : View.GONE;
        View filePhoto = view.findViewById(R.id.photo_add);
        View filePicker = view.findViewById(R.id.file_add);

        filePhoto.setVisibility(visibility);
        filePicker.setVisibility(visibility);

        filePhoto.setOnClickListener(this);
        filePicker.setOnClickListener(this);

        view.findViewById(R.id.mention_add).setOnClickListener(this);
        view.findViewById(R.id.drafts).setOnClickListener(this);

        // Content inserted from the keyboard is accepted only when the arguments carry no post id.
        if (!getArguments().containsKey("zalnovel.extra.newPost.POST_REMOTE_ID")) {
            editor.getMentionEditText().setContentAvailableListener(this);
        }

        editor.getMentionEditText().setOnTextPasted(this);

        // A tap anywhere in the content area focuses the mention field and shows the keyboard.
        view.findViewById(R.id.content_container_focusable)
                .setOnClickListener(v -> KeyboardUtils.showKeyboard(v.getContext(), editor.getMentionEditText()));

        applyMentionConfig();
        return view;
    }

    /**
     * Saving with startService true also syncs the draft through DraftService, unless it is
     * already linked to a published post.
     */
    @Override
    public void onDestroy() {
        KeyboardVisibility.release();
        saveDraft(true);
        super.onDestroy();
    }

    /**
     * Publishing checks run in order: a link still resolving, no content at all, Drive lookups
     * still pending, and no target chosen. Only when all of these pass does the task start.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.publish) {

            // The link card must finish resolving first, because PublishPostTask copies the
            // resolved link into the post.
            if (linkView.isResolving()) {
                Toast.makeText(getContext(), R.string.composer_sending_link, Toast.LENGTH_SHORT).show();
            } else if (post != null && (!TextUtils.isEmpty(editor.getText()) || post.getAttachmentList().size() > 0)) {

                if (pendingFileCount > 0) {
                    Toast.makeText(getContext(),
                            R.string.composer_posting_file, Toast.LENGTH_LONG).show();
                    return true;
                }

                // The tag is -2 until a target is chosen, -1 for public, or a group id; for -2 the
                // group picker opens instead of publishing.
                int selectedGroup = (int) groupNameView.getTag();

                if (selectedGroup == -2) {
                    GroupPickerActivity.startForResult(this, false);
                    return true;
                }

                // Disabling the item keeps a second tap from starting another publish task while
                // this one runs.
                item.setEnabled(false);

                // The selected group id is the task's only parameter, and doInBackground looks the
                // group up from it.
                new PublishPostTask()
                        .executeOnExecutor(Executors.newCachedThreadPool(), selectedGroup);

            } else {
                Toast.makeText(getContext(), R.string.compose_insert_body_required, Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The file picker sheet is closed whenever the fragment pauses.
        dismissFilePickerSheet();
        super.onPause();
    }

    /**
     * Request codes match the requesters: 335 camera, 229 photo chooser, 987 file picker sheet,
     * 334 queued attachments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial for any request code empties the whole attachment queue, so a later grant
        // cannot replay uploads that were waiting earlier.
        if (!KeyboardUtils.allGranted(grantResults)) {
            waitingAttachments.clear();
            return;
        }

        switch (requestCode) {
            case 335:
                SBCameraActivity.startForResult(this);
                break;
            case 229:
                startPhotoChooser();
                break;
            case 987:
                // the sheet may fail to show right after the permission dialog; retry later
                if (!showFilePickerSheetSafely()) {
                    retryFilePickerLater(2000L);
                }
                break;
            case 334:
                // Queued uploads run in the order attachFromUri added them; the queue is then
                // emptied so they cannot run twice.
                for (Runnable attach : waitingAttachments) {
                    attach.run();
                }
                waitingAttachments.clear();
        }
    }


    @Override
    public void onStop() {
        // The client object is kept; ensureDriveConnected reconnects it the next time Drive is
        // used.
        if (driveClient != null) {
            driveClient.disconnect();
        }

        super.onStop();
    }

    /**
     * Nothing is set up when the composer.view feature is off; the activity is finished and the
     * method returns before any argument handling.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getActivity is not checked for null here, because the fragment's view has just been
        // created.
        if (!Features.isEnabled("composer.view")) {
            getActivity().finish();
            return;
        }

        userSearchClient = new SearchClient(getContext());

        setupMentions();

        // New and share modes get a fresh post, the keyboard-driven layout and link-card removal
        // handling; edit mode, with a post id and no share flag, skips all three.
        if (!getArguments().containsKey("zalnovel.extra.newPost.POST_REMOTE_ID")
                || getArguments().getBoolean("zalnovel.extra.newPost.SHARE_POST")) {

            post = PostUtils.createPost(getContext());

            // With the keyboard open, the editor keeps 68 dp of bottom padding and every preview
            // is hidden. When it closes, the layout is restored after 250 ms.
            KeyboardVisibility.observe(getActivity(), keyboardVisible -> {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (keyboardVisible) {
                    editor.setPadding(editor.getPaddingLeft(),
                            editor.getPaddingTop(),
                            editor.getPaddingRight(),
                            com.facebook.rebound.ui.Util.dpToPx(68F, getResources()));

                    singleImageContainer.setVisibility(View.GONE);
                    attachmentWrapper.setVisibility(View.GONE);
                    attachmentFileWrapper.setVisibility(View.GONE);
                    linkView.setVisibility(View.GONE);
                } else {
                    singleImageContainer.postDelayed(() -> {
                        // Restoration follows a priority order: first the single-image layout or a
                        // share preview, then the strips, then a resolved link card. Only the
                        // first matching layout is applied.
                        if ((attachmentContainer.getChildCount() == 1
                                && attachmentFileContainer.getChildCount() == 0)
                                || getArguments().getBoolean("zalnovel.extra.newPost.SHARE_POST")) {
                            editor.setPadding(editor.getPaddingLeft(),
                                    editor.getPaddingTop(),
                                    editor.getPaddingRight(),
                                    com.facebook.rebound.ui.Util.dpToPx(16F, getResources()));
                            singleImageContainer.setVisibility(View.VISIBLE);
                            return;
                        }

                        if (attachmentContainer.getChildCount() > 1
                                || attachmentFileContainer.getChildCount() > 0) {
                            editor.setPadding(editor.getPaddingLeft(),
                                    editor.getPaddingTop(),
                                    editor.getPaddingRight(),
                                    com.facebook.rebound.ui.Util.dpToPx(16F, getResources()));
                            attachmentWrapper.setVisibility(View.VISIBLE);
                            attachmentFileWrapper.setVisibility(View.VISIBLE);
                            return;
                        }

                        // The link card gets 300 dp of bottom padding, the largest of the three
                        // layouts; if nothing matches, the padding stays at 68 dp.
                        if (linkView.hasResolvedLink()) {
                            linkView.setVisibility(View.VISIBLE);
                            editor.setPadding(editor.getPaddingLeft(),
                                    editor.getPaddingTop(),
                                    editor.getPaddingRight(),
                                    com.facebook.rebound.ui.Util.dpToPx(300F, getResources()));
                        }
                    }, 250L);
                }
            });


            // Removing the link card restores the 68 dp padding also used while typing.
            linkView.setOnLinkRemoved(existingLink -> {
                linkView.setVisibility(View.GONE);
                editor.setPadding(editor.getPaddingLeft(),
                        editor.getPaddingTop(),
                        editor.getPaddingRight(),
                        com.facebook.rebound.ui.Util.dpToPx(68F, getResources()));
                EventTracker.track(getContext(), "Link card removido");
            });
        }

        // newInstance always writes OPEN_MODE, so this runs for every instance built by it: 3
        // types an @, 1 asks for the file picker, 2 opens the source sheet, 4 opens drafts, and
        // any other value does nothing.
        if (getArguments().containsKey("zalnovel.extra.newPost.OPEN_MODE")) {

            switch (getArguments().getInt("zalnovel.extra.newPost.OPEN_MODE")) {
                case 3:
                    editor.getMentionEditText().append("@");
                    break;
                case 1:
                    requestFilePicker();
                    break;
                case 2:
                    showAttachmentSourceSheet();
                    break;
                case 4:
                    DraftsActivity.startForResult(PostComposerFragment.this, draft);
                    break;
            }
        }

        ListView listView = view.findViewById(R.id.suggestions_list);
        editor.setSuggestionsList(listView, view.findViewById(R.id.suggestion_container));

        // A group from the arguments is used only when both the id and the name are present;
        // newInstance always writes the id but writes the name only when it is not null. Otherwise
        // edit and share default to public (-1), while a plain new post keeps -2 so publishing
        // asks for a target.
        if (getArguments().containsKey("zalnovel.extra.newPost.GROUP_REMOTE_ID")
                && getArguments().containsKey("zalnovel.extra.newPost.GROUP_DISPLAY_NAME")) {
            setPublishTarget(getArguments().getString("zalnovel.extra.newPost.GROUP_DISPLAY_NAME"),
                    getArguments().getInt("zalnovel.extra.newPost.GROUP_REMOTE_ID"));
        } else if (getArguments().containsKey("zalnovel.extra.newPost.POST_REMOTE_ID")) {
            setPublishTarget(null, -1);
        }

        // Runs after the post and listeners exist, so shared text or streams from the launching
        // intent can go straight into the editor or the upload path.
        if (getActivity().getIntent() != null) {
            handleIncomingIntent(getActivity().getIntent());
        }

        // The share flag is checked first because share arguments also carry a post id, which
        // would otherwise lead to fetchEditablePost.
        if (getArguments().getBoolean("zalnovel.extra.newPost.SHARE_POST")) {
            loadLocalPostToShare();
        } else if (getArguments().containsKey("zalnovel.extra.newPost.POST_REMOTE_ID")) {
            fetchEditablePost();
        }
    }

    /**
     * The client is built once with the Drive API, file scope and this fragment as both callback
     * listeners. Later calls reuse it, opening the picker at once if it is connected or connecting
     * it and leaving the rest to onConnected.
     */
    public void ensureDriveConnected() {
        if (driveClient == null) {
            GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(getContext());
            apiClientBuilder.addApi(Drive.API);
            apiClientBuilder.addScope(Drive.SCOPE_FILE);
            apiClientBuilder.addConnectionCallbacks(this);
            apiClientBuilder.addOnConnectionFailedListener(this);
            driveClient = apiClientBuilder.build();
        }

        if (driveClient.isConnected()) {
            startDrivePicker();
        } else {
            driveClient.connect();
        }
    }

    /**
     * Each Uri gets its own UploadFileTask on a newly created cached thread pool; the gallery flag
     * is the pickCompression value from attachFromUri.
     */
    private void uploadFile(Uri selectedUri, boolean gallery, String from) {

        new UploadFileTask(this, gallery, selectedUri, from)
                .executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Local fallback for mention suggestions: at most 10 enabled users ordered by display name.
     * For example, "ana" produces the filter enabled = ? AND UPPER(displayName) LIKE UPPER(?) with
     * the arguments true and "%ana%", while a null or empty name returns the first 10 enabled
     * users.
     */
    final List<MentionToken> findUsersByName(String mentionName) {
        List<MentionToken> suggestions = new ArrayList<>();

        // The filter clause and the argument array must change together so the number of ?
        // placeholders matches the arguments.
        String nameFilter = !TextUtils.isEmpty(mentionName)
                ? " AND UPPER(displayName) LIKE UPPER(?)" : "";
        Object[] args = !TextUtils.isEmpty(mentionName)
                ? new Object[]{true, "%" + mentionName + "%"} : new Object[]{true};


        List<User> users = new Select().from(User.class)
                .where("enabled = ?" + nameFilter, args)
                .orderBy("displayName")
                .limit(10)
                .execute();

        for (User user : users) {
            suggestions.add(new MentionToken(user.getDisplayName(), user.getPhoto(), user.getRemoteId()));
        }
        return suggestions;
    }

    /**
     * Saves only when saving is enabled, the editor holds text, and the arguments carry no post
     * id. Edit and share modes therefore never save drafts, and an empty editor never overwrites
     * an existing draft.
     */
    private void saveDraft(boolean startService) {
        if (!draftSaveEnabled || editor.getText().length() <= 0 || getArguments().containsKey("zalnovel.extra.newPost.POST_REMOTE_ID")) {
            return;
        }

        if (draft == null) {
            draft = new Draft();
        }

        draft.setUpdatedAt(new Date());
        draft.setContent(MentionText.toDraftMarkup(editor.getText()));

        // Stores the raw tag, so a draft can hold -2 when no target was chosen or -1 for public.
        draft.setGroupId((int) groupNameView.getTag());

        // the stored draft may have been deleted meanwhile; save it as a new row then
        if (draft.getId() != null && draft.getId() > 0) {
            // When the stored row no longer exists, clearing the internal id makes save insert a
            // new row instead of updating a missing one.
            if (Model.load(Draft.class, draft.getId()) == null) {
                draft.setInternalId(null);
            }
        }

        draft.save();

        if (startService) {
            // Drafts already tied to a published post are not synced; PublishPostTask sets that
            // post id.
            if (draft.getPostId() <= 0) {
                DraftService.syncDraft(getContext(), draft);
            }
        }
    }

    /**
     * Records the shared post's id, its author, the group it came from (0 when it has none) and
     * the target tag (0 when none is set).
     */
    private void trackSharedPost(@NonNull Post post) {
        Map<String, Object> props = new HashMap<>(4);
        props.put("ID do post compartilhado", post.getRemoteId());
        props.put("Usu\u00e1rio criador do post compartilhado", post.getAuthor().getRemoteId());
        props.put("Onde foi postado",
                post.getGroup() == null ? 0 : post.getGroup().getGroupId());
        props.put("Onde foi compartilhado",
                groupNameView.getTag() == null ? 0 : (int) groupNameView.getTag());

        EventTracker.track(getContext(), "Compartilhar", props);
    }

    /**
     * Converts only the range between selection start and end into mention markup, leaving the
     * rest of the editor text out.
     */
    @Override
    public String getSelectionMarkup() {
        return MentionText.toMarkup(new SpannableStringBuilder(editor.getText().subSequence(
                editor.getMentionEditText().getSelectionStart(),
                editor.getMentionEditText().getSelectionEnd())));
    }


    /**
     * Picks the layout for a new attachment. An image, a video, or an unknown type goes into the
     * large single container when both strips are empty; anything else switches to the strips.
     */
    void updateAttachmentLayout(Attachment attachment) {
        String type = KeyboardUtils.getMimeType(attachment.getPath());

        // A null MIME type counts as an image here, the same rule addAttachmentView uses.
        if ((type == null || type.startsWith("image") || type.startsWith("video"))
                && attachmentContainer.getChildCount() == 0
                && attachmentFileContainer.getChildCount() == 0) {

            singleImageContainer.setVisibility(View.VISIBLE);
            singleImageContainer.setOnClickListener(this);

            linkView.setVisibility(View.GONE);
            attachmentWrapper.setVisibility(View.GONE);
            attachmentFileWrapper.setVisibility(View.GONE);

            RelativeLayout.LayoutParams editorParams = (RelativeLayout.LayoutParams) editor.getLayoutParams();
            // The editor is placed above the large container and given 16 dp of bottom padding.
            editorParams.addRule(RelativeLayout.ABOVE, singleImageContainer.getId());
            editor.setPadding(editor.getPaddingLeft(),
                    editor.getPaddingTop(),
                    editor.getPaddingRight(),
                    com.facebook.rebound.ui.Util.dpToPx(16F, getResources()));

            AttachmentView attachmentView = new AttachmentView(getContext());
            attachmentView.setFixAttachment(attachment);
            attachmentView.setRemovable(true, attachmentListener);

            singleImageContainer.addView(attachmentView);
        } else {

            singleImageContainer.setVisibility(View.GONE);
            linkView.setVisibility(View.GONE);
            attachmentWrapper.setVisibility(View.VISIBLE);
            attachmentFileWrapper.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams editorParams = (RelativeLayout.LayoutParams) editor.getLayoutParams();
            // In the strip layout the editor sits above the image strip with 10 dp of padding, the
            // same layout attachDriveFile sets.
            editorParams.addRule(RelativeLayout.ABOVE, attachmentWrapper.getId());
            editor.setPadding(editor.getPaddingLeft(),
                    editor.getPaddingTop(),
                    editor.getPaddingRight(),
                    com.facebook.rebound.ui.Util.dpToPx(10F, getResources()));
        }
        // Both branches also add the attachment to a strip. After a first image,
        // attachmentContainer holds one child, which updateAttachmentVisibility and the keyboard
        // observer read as the single-image layout.
        addAttachmentView(attachment);
    }

    @Override
    public void onContentAvailable(@NonNull Uri uri) {
        attachFromUri(uri, true, "Keyboard");
    }

    /**
     * The camera action opens the camera and ignores any other extras. ACTION_SEND appends plain
     * text or attaches one stream, and ACTION_SEND_MULTIPLE attaches each stream; intents without
     * a type are ignored.
     */
    public void handleIncomingIntent(Intent intent) {

        String action = intent.getAction();
        String type = intent.getType();

        if ("zalnovel.COMPOSER_CAMERA_ACTION".equals(action)) {
            openCamera();
            return;
        }

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    editor.getMentionEditText().append(sharedText);
                    EventTracker.track(getActivity(), "Compartilhar conteudo externo");
                }
            } else {
                Uri streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (streamUri != null) {
                    attachFromUri(streamUri, true, "App Externo");
                }
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            ArrayList<Uri> mediaList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (mediaList != null) {
                for (Uri mediaUri : mediaList) {
                    attachFromUri(mediaUri, true, "Lumen");
                }
            }
        }
    }

    /**
     * Uploads at once when storage permission is held. Otherwise the upload is queued and request
     * 334 is raised, so several calls made while waiting each queue an entry and each ask again.
     */
    public void attachFromUri(Uri uri, boolean pickCompression, String from) {
        if (KeyboardUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            uploadFile(uri, pickCompression, from);
        } else {
            waitingAttachments.add(() -> uploadFile(uri, pickCompression, from));
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 334);
        }
    }

    /**
     * When the flag is set it is cleared and driveClient.clearDefaultAccountAndReconnect() is
     * called instead of opening the picker. Later connections then open the picker.
     */
    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        if (openDriveOnConnect) {
            openDriveOnConnect = false;
            driveClient.clearDefaultAccountAndReconnect();
            return;
        }

        startDrivePicker();
    }

    /**
     * Images and videos become square views in the image strip; other files become compact
     * wrap-content views in the file strip, each with its own right margin.
     */
    private void addAttachmentView(Attachment attachment) {

        String type = KeyboardUtils.getMimeType(attachment.getPath());

        boolean isAnImage = type == null || type.startsWith("image") || type.startsWith("video");

        AttachmentView attachmentView = isAnImage
                ? new AttachmentView(getContext())
                : new CompactAttachmentView(getContext());

        int size = isAnImage
                ? (int) getResources().getDimension(R.dimen.new_composer_square)
                : ViewGroup.LayoutParams.WRAP_CONTENT;


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                size,
                size);

        params.rightMargin = (int) (isAnImage ?
                getResources().getDimension(R.dimen.image_separator_width) :
                getResources().getDimension(R.dimen.file_separator_width));

        attachmentView.setLayoutParams(params);
        attachmentView.setFixAttachment(attachment);
        attachmentView.setRemovable(true, attachmentListener);
        // The attachment id is kept in the tag, and the shared view id routes clicks to the
        // gallery case in onClick.
        attachmentView.setTag(attachment.getId());
        attachmentView.setId(R.id.attachment_view);
        attachmentView.setOnClickListener(this);

        if (isAnImage) {
            attachmentContainer.addView(attachmentView);
            // The strip scrolls to its end after 300 ms so the newest item is shown.
            attachmentWrapper.postDelayed(() -> attachmentWrapper.fullScroll(View.FOCUS_RIGHT), 300);
        } else {
            attachmentFileContainer.addView(attachmentView);
            attachmentFileWrapper.postDelayed(() -> attachmentFileWrapper.fullScroll(View.FOCUS_RIGHT), 300);
        }
    }

    @Override
    public void onPhotoPickRequested() {
        dismissFilePickerSheet();
        pickPhoto();
    }

    /**
     * A Drive pick raises pendingFileCount and fetches the file's metadata in the background,
     * waiting at most 10 seconds. A null DriveId only shows a failure toast.
     */
    private void loadDriveFile(@Nullable DriveId driveId) {

        if (driveId != null) {
            pendingFileCount++;

            // await blocks until the metadata arrives or 10 seconds pass, so it runs off the main
            // thread on a newly created cached pool.
            Executors.newCachedThreadPool().execute(() -> {
                DriveResource.MetadataResult fileResult = driveId
                        .asDriveResource()
                        .getMetadata(driveClient)
                        .await(10L, TimeUnit.SECONDS);

                // Lowered on the main thread, where it is raised and read, before the status check,
                // so failed and timed-out lookups also release the publish block.
                new Handler(Looper.getMainLooper()).post(() -> pendingFileCount--);

                if (!fileResult.getStatus().isSuccess() || getActivity() == null || getActivity().isFinishing()) {
                    return;
                }


                // Views may only be changed on the UI thread, so the file link is added there once
                // the lookup has succeeded.
                getActivity().runOnUiThread(() -> attachDriveFile(driveId, fileResult.getMetadata()));
            });
        } else {
            Toast.makeText(getContext(), R.string.compose_add_drive_file_fail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Schedules a single retry on the main looper; if that attempt also fails, nothing further is
     * tried.
     */
    private void retryFilePickerLater(long millis) {
        new Handler(Looper.getMainLooper()).postDelayed(this::showFilePickerSheetSafely, millis);
    }

    /**
     * Without a resolution, the library's error dialog is shown with request code 0. With one, the
     * resolution activity is started from the host activity under 445, a code this fragment's
     * onActivityResult does not handle; launch failures are ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if (!connectionResult.hasResolution()) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(),
                    connectionResult.getErrorCode(), 0).show();

        } else {
            try {
                connectionResult.startResolutionForResult(getActivity(),
                        445);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Clears the link card and sets the target from the draft's group, or public when it has none.
     * The formatted content is put in the editor and mentions are rescanned; the draft is kept
     * last so later saves update the same row.
     */
    public void loadDraft(@NonNull final Draft draft) {

        linkView.clear();

        if (draft.getGroup() == null) {
            setPublishTarget(null, -1);
        } else {
            setPublishTarget(draft.getGroup().getName(), draft.getGroup().getGroupId());
        }

        // The draft content is run through PostUtils.formatPostText before it is put in the
        // editor, the same path onTextPasted uses.
        PostUtils.setEditorText(PostUtils.formatPostText(getContext(), draft.getContent()), editor);

        if (mentionHelper != null) {
            mentionHelper.scan(editor.getText(), true);
        }

        this.draft = draft;
    }

    /**
     * Option 0 opens the camera; any other option attaches the file at the given path with
     * pickCompression false, unlike the other attach calls.
     */
    @Override
    public void onSourceSelected(int optionId, String path) {

        dismissFilePickerSheet();
        if (optionId == 0) {
            openCamera();
        } else {
            attachFromUri(Uri.fromFile(new File(path)), false, "Lumen");
        }
    }

    /**
     * A null name means public: the tag becomes -1 and tracking records 0. Otherwise the given
     * name and group id are shown, stored in the tag and tracked.
     */
    void setPublishTarget(String name, int groupId) {
        if (name == null) { // public
            groupNameView.setText(getString(R.string.to_public));
            groupNameView.setTag(-1);
            EventTracker.track(getContext(), "Selecionar para", "Onde ser\u00e1 postado", 0);
        } else {
            groupNameView.setText(name);
            groupNameView.setTag(groupId);
            EventTracker.track(getContext(), "Selecionar para", "Onde ser\u00e1 postado", groupId);
        }
    }

    /**
     * Switches to the strip layout and saves a FileLink row that points to the post. The link is
     * then added to the post's list and to the file strip, and the file's extension, size and link
     * are tracked.
     */
    private void attachDriveFile(@NonNull DriveId driveId, @NonNull Metadata metadata) {
        singleImageContainer.setVisibility(View.GONE);
        linkView.setVisibility(View.GONE);
        attachmentWrapper.setVisibility(View.VISIBLE);
        attachmentFileWrapper.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams editorParams = (RelativeLayout.LayoutParams) editor.getLayoutParams();
        editorParams.addRule(RelativeLayout.ABOVE, attachmentWrapper.getId());

        editor.setPadding(editor.getPaddingLeft(),
                editor.getPaddingTop(),
                editor.getPaddingRight(),
                com.facebook.rebound.ui.Util.dpToPx(10F, getResources()));

        FileLinkView fileLinkView = new FileLinkView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.rightMargin = (int) getResources().getDimension(R.dimen.file_separator_width);
        fileLinkView.setLayoutParams(params);
        FileLink link = new FileLink(driveId, metadata);
        link.setPost(post);
        // The link is saved with its post before it joins the post's list, so it has a stored row
        // from the start.
        link.save();
        post.getFileLinks().add(link);
        fileLinkView.setFileLink(link);
        fileLinkView.setOnFileLinkRemovedListener(fileLinkRemovedListener);
        attachmentFileContainer.addView(fileLinkView);

        Map<String, Object> props = new HashMap<>(3);
        props.put("Extens\u00e3o",
                metadata.getFileExtension() != null ? metadata.getFileExtension() : "");

        props.put("Tamanho", metadata.getFileSize());

        props.put("Link do arquivo", metadata.getAlternateLink());
        EventTracker.track(getContext(), "Arquivo do drive anexado", props);
    }

    /**
     * Queries the remote user search. Each result becomes a mention token, and the list goes back
     * to the editor with the original query token and query.
     */
    void searchMentionSuggestions(QueryToken queryToken, String keywords) {
        userSearchClient.fetchListAsync(keywords, (query, users) -> {
            List<MentionToken> suggestions;
            if (users.isEmpty()) {
                // An empty remote result falls back to the first 10 enabled local users, whatever
                // keywords were typed.
                suggestions = findUsersByName("");
            } else {
                suggestions = new ArrayList<>(users.size());
                for (UserSearchResult user : users) {
                    suggestions.add(new MentionToken(user.getDisplayName(),
                            user.getPhoto(),
                            user.getRemoteId()));
                }
            }
            editor.onReceiveSuggestionsResult(new SuggestionsResult(queryToken, suggestions), query);
        });
    }

    /**
     * Always writes the mode, group id and share flag; the post id is written only when it is
     * above 0, and the name only when it is not null. For example, newInstance(0, null, 0, 0,
     * false) gives a new post with target -2, and mode 0 matches no case.
     */
    public static PostComposerFragment newInstance(int mode, String groupName, int groupId, int postId, boolean sharePost) {
        Bundle args = new Bundle();
        args.putInt("zalnovel.extra.newPost.OPEN_MODE", mode);
        args.putInt("zalnovel.extra.newPost.GROUP_REMOTE_ID", groupId);

        if (postId > 0) {
            args.putInt("zalnovel.extra.newPost.POST_REMOTE_ID", postId);
        }

        if (groupName != null) {
            args.putString("zalnovel.extra.newPost.GROUP_DISPLAY_NAME", groupName);
        }

        args.putBoolean("zalnovel.extra.newPost.SHARE_POST", sharePost);
        PostComposerFragment composerFragment = new PostComposerFragment();
        composerFragment.setArguments(args);

        return composerFragment;
    }

    /**
     * Runs on a cached pool with the selected group id as its only parameter, then closes the
     * screen in onPostExecute.
     */
    class PublishPostTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            if (linkView.hasResolvedLink()) {
                post.setResolvedLink(linkView.getResolvedLink());
            }

            // Every newline becomes a paragraph break; for example, "hi\nyou" becomes
            // "<p>hi</p><p>you</p>".
            String html = "<p>" + MentionText.toMarkup(editor.getText())
                    .replaceAll("\n", "</p><p>") + "</p>";

            // A post with no content yet is tracked as a new post with its target. Otherwise the
            // old and new HTML are both tracked as an edit before the content is replaced.
            if (post.getContent() == null) { // new post

                EventTracker.track(getContext(), "Postar", "Onde foi postado",
                        groupNameView.getTag() == null ? 0 : (int) groupNameView.getTag());
            } else { // edit
                Map<String, Object> props = new HashMap<>(2);
                props.put("original", post.getContent());
                props.put("editado", html);
                EventTracker.track(getContext(), "Salvar edi\u00e7\u00e3o", props);
            }

            post.setContent(html);

            GroupDefault group = null;
            // A missing or null parameter leaves group null, and later steps handle that case.
            if (params != null && params.length != 0 && params[0] != null) {
                group = GroupRepository.findGroup(params[0]);
            }

            // A loaded draft is linked to the post id, so the onDestroy save later skips syncing
            // it. Without a draft, saving is turned off altogether.
            if (draft != null) {
                draft.setPostId(post.getId());
                draft.save();
            } else {
                draftSaveEnabled = false;
            }

            // Share mode passes the group's id, or 0 when there is none, to loadGroupThen; other
            // modes publish through updateGroupPost with the group object, which may be null.
            if (getArguments().getBoolean("zalnovel.extra.newPost.SHARE_POST")) {
                trackSharedPost(post.getSharedPost());
                PostUtils.loadGroupThen(post, group != null ? group.getId() : 0,
                        getContext(), null);
            } else {
                PostUtils.updateGroupPost(post, group, getContext());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The posts list opens only when the activity was started with a composer action. The
            // activity, unless the user has already left it, finishes in every case.
            if (getActivity() == null) {
                return;
            }
            // The keyboard is hidden before the activity finishes.
            KeyboardUtils.hideKeyboard(getContext(), getActivity().getWindow());

            // The posts list opens only for the two composer actions and only while the activity
            // is not already finishing.
            if (!getActivity().isFinishing()
                    && getActivity().getIntent() != null
                    && getActivity().getIntent().getAction() != null
                    && ("zalnovel.COMPOSER_ACTION".equals(getActivity().getIntent().getAction())
                    || "zalnovel.COMPOSER_CAMERA_ACTION".equals(getActivity().getIntent().getAction()))) {

                PostsActivity.start(getContext());
            }
            getActivity().finish();
        }
    }
}

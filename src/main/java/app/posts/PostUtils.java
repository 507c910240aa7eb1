/*
 * Static helpers for posts. They convert stored post HTML to display text and back to editor
 * content, and they create, share, queue and delete posts in the local ActiveAndroid database.
 * Three instance methods send, save or update a post through PostRepository. formatPostText runs a
 * fixed chain of string rewrites, while setEditorText strips markup and turns links and bold tags
 * into editor spans. Sharing and group posting both stamp the post, save its attachments, enqueue
 * it on a PendingQueue and announce it through PostSyncCallback.notifyQueued.
 */
package app.posts;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import editor.mentions.MentionToken;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.linkedin.android.spyglass.ui.RichEditorView;

import app.util.HtmlText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zalnovel.callback.PostSyncCallback;
import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.Attachment;
import zalnovel.model.Draft;
import zalnovel.model.FileLink;
import zalnovel.model.GroupDefault;
import zalnovel.model.Post;

public class PostUtils {

    /**
     * A cached pool used only by loadGroupAsync, so each share runs on a reused or newly created
     * thread.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Parses post HTML into a Spanned for display.
     */
    public static Spanned toSpanned(String postMessage) {
        // The flags overload exists from API 24. Older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(postMessage, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(postMessage);
        }
    }

    /**
     * Replaces each span whose opening tag lacks class="mention" with its inner text. Mention
     * spans are left intact for linkifyMentionSpans. For example, a<span style="x">b</span>c
     * becomes abc. Because '.' does not match line breaks, a span whose content crosses a newline
     * is not unwrapped.
     */
    private static String stripMentionSpans(String text) {
        Matcher mentionMatcher = Pattern.compile("<span [^<>]*>(.*?)<\\/span>").matcher(text);
        StringBuilder sb = new StringBuilder();
        int index = 0;

        while (mentionMatcher.find()) {
            if (!mentionMatcher.group().contains("class=\"mention\"")) {
                sb.append(text.substring(index, mentionMatcher.start()));
                sb.append(mentionMatcher.group(1));
                index = mentionMatcher.end();
            }
        }

        // index stays 0 only when no span was unwrapped, so the original text is returned instead
        // of the empty builder.
        if (index == 0) {
            return text;
        }

        sb.append(text.substring(index, text.length()));

        return sb.toString();
    }

    private static String newlinesToBr(String text) {
        return text.replaceAll("\n", "<br/>");
    }

    /**
     * Wraps each hashtag in an anchor whose href is the tag itself, so "hi #news" becomes hi <a
     * href="#news">#news</a>. A tag runs until whitespace, '|' or '<'.
     */
    private static String linkifyHashtags(String text) {
        StringBuilder sb = new StringBuilder();
        Matcher hashtagMatcher = Pattern.compile("(|^)#[^\\s|<]+").matcher(text);
        Pattern hashtagCharset = Pattern.compile("\\s|>");
        int index = 0;

        while (hashtagMatcher.find()) {
            // A match counts only at the start of the text or after whitespace or '>'. A '#' in
            // the middle of a word, as in "a#b", is left unlinked.
            if (hashtagMatcher.start() <= 0 || hashtagCharset.
                    matcher(String.valueOf(text.charAt(hashtagMatcher.start() - 1))).matches()) {
                String hashtag = text.substring(hashtagMatcher.start(), hashtagMatcher.end());
                sb.append(text.substring(index, hashtagMatcher.start()));
                sb.append("<a href=\"" + hashtag + "\">");
                sb.append(hashtag);
                sb.append("</a>");
                index = hashtagMatcher.end();
            }
        }

        if (index == 0) {
            return text;
        }

        sb.append(text.substring(index, text.length()));

        return sb.toString();
    }

    private static String linkifyMentions(String text) {
        StringBuilder sb = new StringBuilder();
        Matcher mentionMatcher = Pattern.compile("\\[\\@[0-9]*:[^\\]]*\\]").matcher(text);
        int index = 0;

        while (mentionMatcher.find()) {
            String mentionSpan = text.substring(mentionMatcher.start(), mentionMatcher.end());
            mentionSpan = mentionSpan.replaceFirst("\\[@", "<a href=\"profiles/")
                    .replaceFirst(":", "\">")
                    .replaceFirst("\\]", "</a>");
            sb.append(text.substring(index, mentionMatcher.start()));
            sb.append(mentionSpan);
            index = mentionMatcher.end();
        }

        if (index == 0) {
            return text;
        }

        sb.append(text.substring(index, text.length()));

        return sb.toString();

    }

    /**
     * Turns editor mention spans into profile links, using data-id as the path and the span text
     * as the link text. The attributes must appear in exactly the order class, contenteditable,
     * data-id. For example, <span class="mention" contenteditable="false" data-id="7">x</span>
     * becomes <a href="profiles/7">x</a>.
     */
    private static String linkifyMentionSpans(String text) {
        StringBuilder sb = new StringBuilder();
        Matcher mentionMatcher = Pattern.compile(
                "<span class=\"mention\" contenteditable=\"false\" data-id=\"(.*?)\"[^<>]*>(.*?)<\\/span>"
        ).matcher(text);
        int index = 0;

        while (mentionMatcher.find()) {
            String mentionSpan = "<a href=\"profiles/" + mentionMatcher.group(1) + "\">" +
                    mentionMatcher.group(2) + "</a>";

            sb.append(text.substring(index, mentionMatcher.start()));
            sb.append(mentionSpan);
            index = mentionMatcher.end();
        }

        if (index == 0) {
            return text;
        }

        sb.append(text.substring(index, text.length()));

        return sb.toString();
    }

    /**
     * Hands the post to PostRepository.update with a PostSyncCallback. It returns true when
     * handled.hasFailed() is false, read as soon as update returns.
     */
    public boolean tryUpdate(Post post, Context appContext) {
        PostSyncCallback handled = new PostSyncCallback(post, appContext);
        PostRepository.update(appContext, post, handled);

        return !handled.hasFailed();
    }

    /**
     * Returns "" for null or empty input. Otherwise the rewrites run in the fixed order below, and
     * the result is trimmed.
     */
    public static String formatPostText(Context appContext, String text) {
        if (TextUtils.isEmpty(text))
            return "";

        text = stripMentionSpans(text);    // Unwrap spans that are not mentions
        text = linkifyHashtags(text);      // Detect and linkify hashtags
        text = linkifyMentions(text);      // Detect and linkify mentions
        text = linkifyMentionSpans(text);  // Detect and linkify mentions in span
        // The text goes through HtmlText.fromHtml and back with toText before newlines are
        // replaced. As a result, the <br/> tags added next do not pass through that round trip.
        text = HtmlText.toText(HtmlText.fromHtml(text));
        text = newlinesToBr(text);  // <br/> linebreak format

        return text.trim();
    }

    /**
     * Converts the first <a> tag in the editor text into a mention token, then recurses until no
     * tag matches or a failed insertion leaves the text as it was. Group 1 is the href and group 3
     * is the link text.
     */
    private static void applyLinks(Pattern pattern, RichEditorView editor) {

        Matcher linkMatcher = pattern.matcher(editor.getText());

        if (linkMatcher.find()) {
            String link = linkMatcher.group(1);
            int id = 0;

            try {
                // The id is the part of the href after its last '/', so profiles/42 gives 42. A
                // missing href or a non-numeric tail throws inside this try and leaves the id at
                // 0.
                id = Integer.parseInt(link.substring(link.lastIndexOf('/') + 1));
            } catch (Exception ex) {
            }

            String name = linkMatcher.group(3);
            MentionToken mention = new MentionToken(name, null, id);

            String before = editor.getText().toString();
            try {
                editor.getMentionEditText().insertMention(mention, editor.getText(),
                        linkMatcher.start(), linkMatcher.end(), false);
            } catch (Exception ex) {
                // If insertion failed and left the text unchanged, recursing would match the same
                // tag again without end, so the method stops. A failure that did change the text
                // still recurses.
                if (before.equals(editor.getText().toString())) {
                    return;
                }
            }
            // Each call converts one tag and then rescans from the start, so recursion depth grows
            // with the number of links.
            applyLinks(pattern, editor);
        }
    }

    /**
     * Turns stored post HTML back into editor content. Line-break and paragraph tags become
     * newlines, and bare span tags, font tags and &nbsp; are dropped. The remaining anchors then
     * become mention tokens and <b> tags become bold spans. For example, <p>hi</p><p>x</p> becomes
     * "hi\nx" after the trim.
     */
    public static void setEditorText(String message, RichEditorView editor) {
        message = message.replaceAll("<br/>", "\n");
        message = message.replaceAll("<br />", "\n");
        message = message.replaceAll("<br>", "\n");
        message = message.replaceAll("<p>", "");
        message = message.replaceAll("</p>", "\n");
        message = message.replaceAll("<span>", "");
        message = message.replaceAll("</span>", "");
        message = message.replaceAll("<(FONT|font)[^>]*>|<\\/(FONT|font)>", "");
        message = message.replaceAll("&nbsp;", " ");
        message = message.trim();

        editor.setText(message);

        // Because '.' does not match line breaks, a link whose tag or text spans a newline stays
        // in the editor as raw markup.
        Pattern linkPattern = Pattern.compile("<a\\s*(?:href=[\\'\"]([^\\'\"]+)[\\'\"])?\\s*(?:title=[\\'\"]([^\\'\"]+)[\\'\"])?.*?>((?:(?!<\\/a>).)*)<\\/a>");
        applyLinks(linkPattern, editor);

        Pattern boldPattern = Pattern.compile("<b>(.*?)<\\/b>");
        applyBold(boldPattern, editor);

        // Set cursor at the end of edit text
        editor.setSelection(editor.getMentionEditText().length());
    }

    /**
     * Produces a preview from the formatted text that keeps only the part before the first "[@".
     * formatPostText has already turned well-formed bracket mentions into links, so "[@" remains
     * only where that pattern did not match.
     */
    public static String extractMessage(Context appContext, String postMessage) {

        String text = formatPostText(appContext, postMessage);

        // Cut the text at the first mention
        Matcher mentionMatcher = Pattern.compile("\\[\\@").matcher(text);

        if (mentionMatcher.find()) {
            text = text.substring(0, mentionMatcher.start());
        }

        // Strip mention from the beginning of the text
        int cutIndex = text.indexOf(']');

        // For example, "x] hello" becomes " hello".
        if (cutIndex != -1) {
            text = text.substring(cutIndex + 1);
        }

        // Strip a trailing '[' together with the character before it
        cutIndex = text.lastIndexOf('[');
        // For example, "ab [" has '[' at index 3, its last index, so substring(0, 2) gives "ab". A
        // lone "[" gives "" because Math.max keeps the end at 0.
        if (cutIndex != -1 && cutIndex == text.length() - 1) {
            text = text.substring(0, Math.max(cutIndex - 1, 0));
        }

        return text;
    }

    /**
     * Deletes the post's draft, uploads any images, then sends the post through PostRepository. It
     * returns false at the first step that fails, so if the image upload fails, the draft has
     * already been deleted. On success it returns the negation of handled.hasFailed().
     */
    public boolean trySendNow(Post post, Context appContext) {
        Draft draft = DraftService.findDraftByActivity(post.getId());

        if (draft != null) {
            if (!DraftService.deleteDraft(appContext, draft)) {
                return false;
            }
        }

        boolean hasImage = (post.getImages() != null && post.getImages().size() > 0);

        if (hasImage && !new ImageUploader().upload(post.getImages(), appContext)) {
            return false;
        }

        PostSyncCallback handled = new PostSyncCallback(post, appContext);
        PostRepository.send(appContext, post, handled);

        return !handled.hasFailed();
    }

    /**
     * Replaces the first <b>text</b> with its inner text, marks that range bold, and recurses. For
     * example, a<b>bc</b> becomes "abc" with "bc" bold. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed
     * at either edge from becoming bold.
     */
    private static void applyBold(Pattern pattern, RichEditorView editor) {

        Matcher boldMatcher = pattern.matcher(editor.getText());

        if (boldMatcher.find()) {
            int start = boldMatcher.start();
            int end = boldMatcher.end();
            String boldText = boldMatcher.group(1);

            editor.getMentionEditText().getText().replace(start, end, boldText);
            editor.getMentionEditText().getText().setSpan(new StyleSpan(Typeface.BOLD),
                    start, start + boldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            applyBold(pattern, editor);
        }
    }

    /**
     * Runs on whichever thread finishes the work. That is the caller's thread when loadGroupThen
     * gets a null post, and the executor thread otherwise.
     */
    public interface DoneCallback {
        @AnyThread
        void onDone(boolean success);
    }

    /**
     * Increments the share count of the original post and saves the original's attachments and
     * file links. The original is the post's shared post if it has one, or the post itself.
     * postToShare then becomes a "shared" entry pointing at that original, is given a queue date
     * and sync status 1, and is saved and enqueued.
     */
    public static void publishPost(@NonNull Post postToShare,
                                   @Nullable GroupDefault groupToShare,
                                   @NonNull Context context) {

        if (postToShare.getSharedPost() != null) {
            postToShare.getSharedPost().setShareCount(postToShare.getSharedPost().getShareCount() + 1);
            saveAttachments(postToShare.getSharedPost(), true);
        } else {
            postToShare.setShareCount(postToShare.getShareCount() + 1);
            saveAttachments(postToShare, true);
        }

        PendingQueue queue = new PendingQueue(context);

        postToShare.setNetwork(CurrentNetworkProvider.getCurrentNetwork(context));
        // Sharing a share points at its existing shared post rather than at the intermediate post,
        // while a plain post ends up pointing at itself.
        postToShare.setSharedPost(postToShare.getSharedPost() == null ? postToShare : postToShare.getSharedPost());
        postToShare.setType("shared");

        if (groupToShare != null) {
            postToShare.setGroup(groupToShare);
            postToShare.setGroupId(groupToShare.getGroupId());
        }

        // The date comes from PendingQueue.getOrderDate() rather than the clock.
        postToShare.setDate(queue.getOrderDate());
        postToShare.setSyncStatus(1);

        postToShare.save();
        queue.enqueue(postToShare);

        PostSyncCallback.notifyQueued(postToShare, context);
    }

    /**
     * Creates a status post with the current date, the current network, sync status 0 and an empty
     * attachment list. It is saved before returning so it has a database id.
     */
    public static Post createPost(@NonNull Context context) {
        Post post = new Post();

        post.setDate(new Date());
        post.setType("status");
        post.setNetwork(CurrentNetworkProvider.getCurrentNetwork(context));
        post.setSyncStatus(0);
        post.setAttachments(new ArrayList<Attachment>());
        post.save();

        return post;
    }

    public static void deletePost(@NonNull Post post) {
        deleteByRemoteId(post.getRemoteId());
    }

    /**
     * Deletes every local row whose actionId equals the given value, so duplicate rows with that
     * remote id are removed too.
     */
    public static void deleteByRemoteId(int actionId) {
        new Delete().from(Post.class).where("actionId = ?", actionId).execute();
    }

    /**
     * Removes the draft as trySendNow does, but uploads no images, then saves through
     * PostRepository. It returns false if the draft could not be deleted or if the callback
     * recorded a failure.
     */
    public boolean trySave(Post post, Context appContext) {
        Draft draft = DraftService.findDraftByActivity(post.getId());

        if (draft != null) {
            if (!DraftService.deleteDraft(appContext, draft)) {
                return false;
            }
        }

        PostSyncCallback handled = new PostSyncCallback(post, appContext);
        PostRepository.save(appContext, post, handled);

        return !handled.hasFailed();
    }

    private static void loadGroupAsync(@NonNull Post postToShare,
                                       long groupId,
                                       @NonNull Context context,
                                       @Nullable DoneCallback callback) {
        // Runs on a background thread, and the callback is invoked there.
        executor.execute(
                new GroupLoadTask(groupId, postToShare, context, callback));
    }

    /**
     * Assigns the post to a group, or clears the group when it is null, and sets sync status 1. It
     * then saves the shared post's attachments and the post's own, and queues the post. A group
     * whose type is ANNOUNCEMENT, compared case-insensitively, also changes the post type to
     * announcement.
     */
    public static void updateGroupPost(Post post, GroupDefault group, Context appContext) {
        PendingQueue queue = new PendingQueue(appContext);

        post.setGroup(group);

        if (group != null) {
            post.setGroupId(group.getGroupId());

            if ("ANNOUNCEMENT".equalsIgnoreCase(group.getGroupType())) {
                post.setType("announcement");
            }
        }

        // Apply order date if not yet on the server
        if (post.getRemoteId() < 1) {
            post.setDate(queue.getOrderDate());
        }

        post.setSyncStatus(1);

        // includeLinks is false here, so file links are not re-pointed for either post.
        if (post.getSharedPost() != null) {
            saveAttachments(post.getSharedPost(), false);
        }

        saveAttachments(post, false);

        queue.enqueue(post);

        PostSyncCallback.notifyQueued(post, appContext);
    }

    /**
     * Saves the post first so the rows that point at it refer to a saved record. Each attachment,
     * and each file link when includeLinks is set, is then linked to the post. An existing row is
     * matched by id equal to the attachment's remote id, or by drive_id for links. When a match
     * exists, that row is updated instead of the in-memory copy, so the same item is not stored
     * twice.
     */
    private static void saveAttachments(Post post, boolean includeLinks) {
        post.save();

        for (Attachment attachment : post.getAttachmentList()) {
            Attachment exists = new Select().
                    from(Attachment.class).
                    where("id = ?", attachment.getRemoteId()).
                    executeSingle();

            if (exists != null) {
                exists.setPost(post);
                exists.save();
            } else {
                attachment.setPost(post);
                attachment.save();
            }
        }

        if (includeLinks) {
            for (FileLink fileLink : post.getFileLinks()) {
                FileLink exists = new Select().
                        from(FileLink.class).
                        where("drive_id = ?", fileLink.getDriveId()).
                        executeSingle();

                if (exists != null) {
                    exists.setPost(post);
                    exists.save();
                } else {
                    fileLink.setPost(post);
                    fileLink.save();
                }
            }
        }
    }

    /**
     * Entry point for sharing into a group. A null post reports false at once on the caller's
     * thread. Otherwise the group load and publishPost run on the executor, and the callback gets
     * true there.
     */
    public static void loadGroupThen(@Nullable Post postToShare,
                                     long groupId,
                                     @NonNull Context context,
                                     @Nullable DoneCallback callback) {
        if (postToShare == null) {
            if (callback != null) {
                callback.onDone(false);
            }

            return;
        }

        loadGroupAsync(postToShare, groupId, context, callback);
    }

    /**
     * Adds one to the updateCount of each local post whose actionId appears in the list, all in
     * one transaction. Ids with no local post are skipped, and an id listed twice is counted
     * twice.
     */
    public static void incrementActions(List<Integer> actionIds) {
        ActiveAndroid.beginTransaction();

        try {
            for (Integer actionId : actionIds) {
                Post post = new Select().from(Post.class).
                        where("actionId = ?", actionId).
                        executeSingle();

                if (post != null) {
                    post.setUpdateCount(post.getUpdateCount() + 1);
                    post.save();
                }
            }

            // Without this call endTransaction rolls back, so an exception in the middle of the
            // loop discards every increment.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

}

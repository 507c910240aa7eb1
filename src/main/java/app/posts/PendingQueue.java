/*
 * Keeps a database-backed queue of local posts, attachments, comments and drafts waiting to reach
 * the server. enqueue stores a PendingIten with the model's class name and local id, then starts
 * SenderService with the row's id. processItem later loads that model and hands it to the matching
 * sync method. It then deletes the row on success or counts a retry. Three sync methods return
 * true when the referenced model no longer exists, which drops the row; syncPost returns false
 * instead.
 */
package app.posts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;

import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import zalnovel.model.Attachment;
import zalnovel.model.Comment;
import zalnovel.model.Draft;
import zalnovel.model.PendingIten;
import zalnovel.model.Post;
import zalnovel.service.SenderService;

public class PendingQueue {
    private Context context;

    public PendingQueue(Context context) {
        this.context = context;
    }

    private boolean syncAttachment(PendingIten iten) {
        Attachment attachment = Model.load(Attachment.class, iten.getItenId());
        if (attachment == null) {
            return true;
        } else {
            ArrayList<Attachment> attachments = new ArrayList<>();
            attachments.add(attachment);
            // Uploads a one-element list through AttachmentUploader, whose result decides success.
            return new AttachmentUploader().upload(attachments, context);
        }
    }

    private boolean syncComment(PendingIten iten) {
        Comment comment = Model.load(Comment.class, iten.getItenId());
        if (comment == null) {
            return true;
        } else {
            // saveComment is an instance method and sends synchronously, so its result is known on
            // return.
            return new CommentService().saveComment(comment, context);
        }
    }

    private boolean syncDraft(@NonNull PendingIten iten) {
        Draft draft = Model.load(Draft.class, iten.getItenId());
        if (draft == null) {
            return true;
        } else {
            return DraftService.submitDraft(context, draft);
        }
    }

    private boolean syncPost(PendingIten iten) {
        Uri postsUri = ContentProvider.createUri(Post.class, null);
        // Reads the post through the content provider cursor by local _id rather than through
        // Model.load.
        Cursor records = this.context.getContentResolver().query(postsUri, null, "_id = ?", new String[]{String.valueOf(iten.getItenId())}, null);
        if (records != null && records.moveToFirst()) {
            Post p = new Post();
            p.loadFromCursor(records);
            records.close();
            // a remote id below 1 means the post has not been stored on the server yet
            if (p.getRemoteId() < 1) {
                // Without a pending edit the unsent post is sent as new; with one, tryUpdate is
                // used.
                if (p.getPendingEdit() == null) {
                    return new PostUtils().trySendNow(p, context);
                } else {
                    return new PostUtils().tryUpdate(p, context);
                }
            } else {
                return new PostUtils().trySave(p, context);
            }
        }
        // Reached when no row matched: the cursor is closed and false keeps the item queued.
        if (records != null) {
            records.close();
        }

        return false;
    }

    public Date getOrderDate() {
        // Later calls give earlier dates: at 1000 ms the result is Long.MAX_VALUE minus 1000, and
        // at 2000 ms it is 1000 less, so ascending order puts newer items first.
        return new Date(Long.MAX_VALUE - System.currentTimeMillis());
    }

    public boolean processItem(PendingIten iten) {
        String type = iten.getType();
        boolean ok = false;

        try {
            // Types are full class names written by enqueue through getClass().getName(), so a
            // subclass instance stores its own name and matches none of these.
            if (PendingType.postType.equals(type)) {
                ok = syncPost(iten);
            } else if (PendingType.attachmentType.equals(type)) {
                ok = syncAttachment(iten);
            } else if (PendingType.commentType.equals(type)) {
                ok = syncComment(iten);
            } else if (PendingType.draftType.equals(type)){
                ok = syncDraft(iten);
            } else {
                ErrorLogger.log(new Exception("Unknown type " + type));
            }
        } catch (Exception e) {
            // Exceptions from any sync method are logged and treated as failure.
            ErrorLogger.log(e);
        }

        if (ok) {
            iten.delete();
        } else {
            // Failed and unknown-type items stay in the table with one more retry.
            iten.incrementRetries();
            iten.save();
        }

        return ok;
    }

    public void processAll() {
        // All pending rows go in one intent, whatever their retry counts.
        List<PendingIten> pendingItems = new Select().from(PendingIten.class).execute();
        if (pendingItems != null && pendingItems.size() != 0) {
            long[] ids = new long[pendingItems.size()];

            for (int i = 0; i < ids.length; ++i) {
                ids[i] = pendingItems.get(i).getId();
            }

            if (ids.length > 0) {
                startSync(ids);
            }
        }
    }

    public void retryItem(long itenId) {
        PendingIten iten = new Select()
                .from(PendingIten.class)
                .where("itenId = ? AND type = ?", itenId, PendingType.postType)
                .executeSingle();

        if (iten != null) {
            // Only post items are looked up; the reset retry count is saved before processAll
            // restarts every pending item, not just this one.
            iten.setRetries(0);
            iten.save();
            processAll();
        }
    }

    public PendingIten enqueue(Model model) {
        PendingIten iten = new PendingIten();
        iten.setType(model.getClass().getName());
        iten.setItenId(model.getId().longValue());
        // Saving first gives the row the id that startSync passes on.
        iten.save();
        startSync(iten.getId().longValue());
        return iten;
    }

    public void startSync(long... items) {
        Intent intent = new Intent(context, SenderService.class);
        // The ids travel as a long array under the "itens" extra.
        intent.putExtra("itens", items);
        context.startService(intent);
    }

    public interface PendingType {
        String postType = Post.class.getName();
        String attachmentType = Attachment.class.getName();
        String commentType = Comment.class.getName();
        String draftType = Draft.class.getName();
    }
}

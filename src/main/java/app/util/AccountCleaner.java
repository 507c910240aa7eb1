/*
 * Wipes local data at log-out: clear empties the ActiveAndroid tables through clearStore, then
 * sets the current network to null. Both write to storage, which is why they are marked for a
 * worker thread rather than the main one.
 */
package app.util;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.WorkerThread;

import com.activeandroid.Model;
import com.activeandroid.query.Delete;

import zalnovel.core.CurrentNetworkProvider;
import zalnovel.model.Attachment;
import zalnovel.model.Comment;
import zalnovel.model.CommentDraft;
import zalnovel.model.Draft;
import zalnovel.model.FileLink;
import zalnovel.model.GroupDefault;
import zalnovel.model.PendingIten;
import zalnovel.model.Post;
import zalnovel.model.ResolvedLink;
import zalnovel.model.User;

/**
 * Forgets what the signed-in user left on the device, at log-out.
 */
public final class AccountCleaner {

    // Empties every table and forgets the network; the caller removes the account
    @WorkerThread
    public static void clear(Context context, Account account) {
        clearStore();
        // The String cast selects the setNetwork overload that takes a string.
        CurrentNetworkProvider.setNetwork(context, (String) null);
    }

    // Empties every table of the local store
    @WorkerThread
    @SuppressWarnings("unchecked")
    public static void clearStore() {
        // Each listed model's table is emptied in turn with a Delete query, so a model added to
        // the store is only cleared at log-out if it is also added to this array.
        for (Class<? extends Model> table : new Class[]{User.class, Post.class, Comment.class, CommentDraft.class,
                Draft.class, Attachment.class, FileLink.class, ResolvedLink.class, GroupDefault.class, PendingIten.class}) {
            new Delete().from(table).execute();
        }
    }
}

package zalnovel.ui.activity;

import com.activeandroid.Model;
import com.activeandroid.query.Delete;

import java.util.Arrays;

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
 * Clears the last session's store and user, then nulls activity.cleanupThread.
 */
class CleanupThread extends Thread {

	final AwesomeLoginActivity activity;

	CleanupThread(AwesomeLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		for (Class<? extends Model> table : Arrays.<Class<? extends Model>>asList(Post.class, Comment.class,
				CommentDraft.class, Draft.class, PendingIten.class, Attachment.class, FileLink.class,
				GroupDefault.class, ResolvedLink.class, User.class)) {
			new Delete().from(table).execute();
		}
		CurrentNetworkProvider.saveCurrentUser(activity, null);
		activity.runOnUiThread(() -> activity.cleanupThread = null);
	}
}

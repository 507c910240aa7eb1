package app.posts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import zalnovel.model.CommentDraft;
import zalnovel.model.Post;

/**
 * Local comment drafts, stored with the post's remote id in the activity_id column.
 */
public class CommentDraftStore {
	/**
	 * Searches and returns possible draft for a post.
	 *
	 * @param post The post for which the draft is being fetched.
	 * @return The draft.
	 */
	@Nullable
	public static CommentDraft findDraft(@NonNull Post post) {
		return new Select()
			.from(CommentDraft.class)
			.where("activity_id = ?", post.getRemoteId())
			.executeSingle();
	}

	/**
	 * Saves a comment draft for a post.
	 *
	 * @param remoteId The id of the post.
	 * @param text The actual draft.
	 */
	public static void saveDraft(int remoteId, @NonNull String text) {
		// Always inserts a new row. Earlier drafts for the same id remain until deleteDraft
		// removes them.
		new CommentDraft(remoteId, text).save();
	}

	/**
	 * Removes every draft stored for this remote id.
	 */
	public static void deleteDraft(int remoteId) {
		new Delete().from(CommentDraft.class).where("activity_id = ?", remoteId).execute();
	}
}

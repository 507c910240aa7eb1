/*
 * Keeps one unsent comment as a row, holding the post's server id and the text typed so far.
 */
package zalnovel.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Unsent comment text, kept under the post's remote id.
 */
@Table(name = "CommentDrafts")
public class CommentDraft extends Model {

	/**
	 * The post's server id, not a local row id.
	 */
	@Column(name = "activity_id") private int activityId;
	@Column(name = "text") private String text;

	CommentDraft() {
	}

	public CommentDraft(int activityId, String text) {
		this.activityId = activityId;
		this.text = text;
	}

	public String getText() {
		return text;
	}
}

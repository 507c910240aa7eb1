/*
 * A stored comment: its text and server id come from JSON, and the local post row it belongs to is
 * set only through the full constructor.
 */
package zalnovel.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A comment on a post; post is the local post row.
 */
@Table(name = "Comments")
public class Comment extends Model {

	@JsonProperty("id") @Column(name = "remoteId") private int remoteId;
	@JsonProperty("text") @Column(name = "text") private String text;
	/**
	 * Never filled from JSON; stored as the post's row id.
	 */
	@Column(name = "post") private Post post;

	/**
	 * Keeps a no-argument constructor for code that creates the object by reflection.
	 */
	Comment() {
	}

	public Comment(Post post, int remoteId, String text) {
		this.post = post;
		this.remoteId = remoteId;
		this.text = text;
	}

	public int getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Post getPost() {
		return post;
	}
}

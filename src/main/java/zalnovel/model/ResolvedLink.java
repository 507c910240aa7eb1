/*
 * A link preview parsed from JSON and stored as its own row; Post.save saves it before the post so
 * the post can refer to its row id.
 */
package zalnovel.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The preview card of a link in a post.
 */
@Table(name = "ResolvedLinks")
public class ResolvedLink extends Model {

	@JsonProperty("url") @Column(name = "url") private String url;
	@JsonProperty("title") @Column(name = "title") private String title;
	@JsonProperty("description") @Column(name = "description") private String description;
	@JsonProperty("image") @Column(name = "image") private String image;

	public ResolvedLink() {
	}

	/**
	 * Builds a card locally from its four parts, in field order.
	 */
	public ResolvedLink(String url, String title, String description, String image) {
		this.url = url;
		this.title = title;
		this.description = description;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}
}

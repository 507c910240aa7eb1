/*
 * JSON body of a comment write, holding only the text.
 */
package app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request body for createComment and updateComment.
 */
public class CommentBody {

	@JsonProperty("text") private String text;

	public CommentBody(String text) {
		this.text = text;
	}
}

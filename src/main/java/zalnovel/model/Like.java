/*
 * A like on a post, which exposes only the user who gave it.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Like {

	@JsonProperty("id") private int id;
	@JsonProperty("user") private User user;

	public User getUser() {
		return user;
	}
}

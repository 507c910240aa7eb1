/*
 * Concrete Reply that Jackson fills from a reply's id, text and user fields, with getters only.
 */
package app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import zalnovel.model.User;

/**
 * A reply as read from JSON.
 */
public class ReplyEntry extends Reply {

	@JsonProperty("id") private int id;
	@JsonProperty("text") private String text;
	@JsonProperty("user") private User user;

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public User getUser() {
		return user;
	}
}

package app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import zalnovel.model.User;

/**
 * A reply as read from JSON.
 */
public class ReplyEntry extends Reply {

	@JsonProperty("id") private int id;
	@JsonProperty("text") private String text;
	@JsonProperty("user") private User user;
	@JsonProperty("create_at") private Date createdAt;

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

/*
 * A parsed notification whose seen and read flags are separate and can be changed locally after
 * parsing.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Notification {

	@JsonProperty("id") private String id;
	@JsonProperty("type") private String type;
	@JsonProperty("text") private String text;
	/**
	 * Bound to the JSON key create_at.
	 */
	@JsonProperty("create_at") private Date createdAt;
	@JsonProperty("seen") private boolean seen;
	@JsonProperty("read") private boolean read;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public boolean isSeen() {
		return seen;
	}

	public void setSeen(boolean seen) {
		this.seen = seen;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}

/*
 * Holds one history entry read from JSON, a creation date and body text, and renders the body as
 * styled text.
 */
package app.api.model;

import android.content.Context;
import android.text.Spanned;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import app.posts.PostUtils;

import java.util.Date;

public class ActivityEntry {

	@JsonProperty("create_at") protected Date createdAt;
	@JsonProperty("body") protected String body;

	// rendered body, built on first use
	@JsonIgnore private Spanned cachedBody;

	/**
	 * After the first call the cached result is returned, so any context passed in later calls is
	 * not used.
	 */
	public Spanned getSpannedBody(Context context) {
		if (cachedBody == null) {
			cachedBody = PostUtils.toSpanned(PostUtils.formatPostText(context, body));
		}
		return cachedBody;
	}

	public Date getCreatedAt() {
		return createdAt;
	}
}

/*
 * Pairs a pinboard entry's server id with the post it shows; the post is attached after parsing
 * through setActivity.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A pinboard item; its activity is parsed separately and set afterwards.
 */
public class ActivityItem {

	@JsonProperty("id") private int id;
	private Post activity;

	public Post getActivity() {
		return activity;
	}

	public void setActivity(Post activity) {
		this.activity = activity;
	}
}

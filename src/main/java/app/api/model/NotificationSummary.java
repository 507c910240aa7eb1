/*
 * Read-only JSON model holding one integer count.
 */
package app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How many notifications of the asked types are not seen yet.
 */
public class NotificationSummary {

	@JsonProperty("count") private int count;

	public int getCount() {
		return count;
	}
}

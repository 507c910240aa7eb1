/*
 * Wraps parsed polls in an array.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A page of polls: {"count": n, "items": [...]}.
 */
public class PollResponse {

	@JsonProperty("count") private int count;
	/**
	 * Starts as an empty array, so getPolls does not return null when the items key is absent.
	 */
	@JsonProperty("items") private Poll[] polls = new Poll[0];

	public Poll[] getPolls() {
		return polls;
	}
}

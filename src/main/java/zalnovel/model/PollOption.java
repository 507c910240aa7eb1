/*
 * One parsed poll choice: its server id, its text and the number of votes it has.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PollOption {

	@JsonProperty("id") private int optionId;
	@JsonProperty("text") private String text;
	@JsonProperty("votes") private int votes;

	public int getOptionId() {
		return optionId;
	}

	public String getText() {
		return text;
	}

	public int getVotes() {
		return votes;
	}
}

/*
 * A parsed poll: its question, its options with their vote counts, and whether the current user
 * has answered.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Poll {

	/**
	 * The server's poll id, bound to the JSON key "id".
	 */
	@JsonProperty("id") private int pollId;
	@JsonProperty("question") private String question;
	@JsonProperty("options") private List<PollOption> options;
	// the current user has voted
	@JsonProperty("answered") private boolean answered;

	public int getPollId() {
		return pollId;
	}

	public String getQuestion() {
		return question;
	}

	public List<PollOption> getOptions() {
		return options;
	}

	public boolean isAnswered() {
		return answered;
	}
}

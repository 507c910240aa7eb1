/*
 * Parsed content for screens: it names the activity or file it shows, the screens it goes to, and
 * a date. The activity and file ids are primitives, so a missing key reads as 0.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

/**
 * Content for TV screens: a summary of an activity or a file.
 */
public class TvContent {

	@JsonProperty("id") private long id;
	/**
	 * Bound to the JSON key "resume".
	 */
	@JsonProperty("resume") private String resume;
	@JsonProperty("activity") private long activityId;
	@JsonProperty("screens") private List<String> screens;
	@JsonProperty("file") private long fileId;
	@JsonProperty("datetime") private Date datetime;

	public String getResume() {
		return resume;
	}

	public long getActivityId() {
		return activityId;
	}

	public List<String> getScreens() {
		return screens;
	}

	public long getFileId() {
		return fileId;
	}

	public Date getDatetime() {
		return datetime;
	}
}

/*
 * Builds the JSON body for updating TV content by copying the resume, activity id, screen list,
 * file id and date from a TvContent.
 */
package app.api.model;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

import zalnovel.model.TvContent;

public class TvScreenBody {

	@JsonProperty("resume") private String resume;
	@JsonProperty("activity") private long activity;
	@JsonProperty("screens") private List<String> screens;
	@JsonProperty("file") private long file;
	@JsonProperty("datetime") private Date datetime;

	/**
	 * Activity and file are primitive longs, so the body always carries numeric values for them.
	 */
	public TvScreenBody(@NonNull TvContent screen) {
		this.resume = screen.getResume();
		this.activity = screen.getActivityId();
		this.screens = screen.getScreens();
		this.file = screen.getFileId();
		this.datetime = screen.getDatetime();
	}
}

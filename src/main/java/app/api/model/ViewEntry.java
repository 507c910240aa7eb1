/*
 * Holds one view record read from JSON, made up of the view date, the viewing user and the origin,
 * and formats it as a localized sentence.
 */
package app.api.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.Date;

import zalnovel.model.User;
import zalnovel.zema.R;

public class ViewEntry extends ViewRecord {

	@JsonProperty("view_date") private Date viewDate;
	@JsonProperty("user") private User user;
	@JsonProperty("origin") private String origin;

	@Override
	public Date getViewDate() {
		return viewDate;
	}

	@Override
	public User getUser() {
		return user;
	}

	public String getOrigin() {
		return origin;
	}


	/**
	 * Fills the view_date_formatted string resource with the date formatted by the given format,
	 * followed by the origin text.
	 */
	@Override
	public String describeView(@NonNull Context context, @NonNull SimpleDateFormat dateFormat) {
		return context.getResources().getString(R.string.view_date_formatted, dateFormat.format(getViewDate()), getOrigin());
	}
}

/*
 * Abstract view record: subclasses supply when the view happened and by whom, and a text built
 * from a context and a date format.
 */
package app.api.model;

import android.content.Context;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import zalnovel.model.User;

/**
 * A view of an item by a user.
 */
public abstract class ViewRecord {

	public abstract Date getViewDate();

	public abstract User getUser();

	public abstract String describeView(@NonNull Context context, @NonNull SimpleDateFormat dateFormat);
}

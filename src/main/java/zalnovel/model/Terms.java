/*
 * Parsed terms of use, which travel between screens as a parcel. Only id and text go into the
 * parcel, in that order. accepted is not written, so a restored copy reports false.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The network's terms of use that the user must accept.
 */
public class Terms implements Parcelable {

	@JsonProperty("id") private int id;
	@JsonProperty("text") private String text;
	// by the calling user
	@JsonProperty("accepted") private boolean accepted;

	/**
	 * Keeps a no-argument constructor for code that creates the object by reflection.
	 */
	Terms() {
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public boolean isAccepted() {
		return accepted;
	}

	private Terms(Parcel in) {
		id = in.readInt();
		text = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(text);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Terms> CREATOR = new Creator<Terms>() {
		public Terms createFromParcel(Parcel in) {
			return new Terms(in);
		}

		public Terms[] newArray(int size) {
			return new Terms[size];
		}
	};
}

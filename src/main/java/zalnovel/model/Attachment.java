/*
 * Stores one file of a post, both as an ActiveAndroid row and as server JSON. A server copy fills
 * remoteId, url and mime type, while a local file waiting to upload is built from a path and a
 * mime type. setPost ties the row to its post, and Post.getImages filters attachments with
 * isImage. Only the url crosses a parcel.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URLConnection;

/**
 * A file of a post: on the server (remote id, url) or local, to upload (path).
 */
@Table(name = "Attachments")
public class Attachment extends Model implements Parcelable {

	/**
	 * Stored under the column "id", which is separate from the row's own _id.
	 */
	@JsonProperty("id") @Column(name = "id") private int remoteId;
	@JsonProperty("url") @Column(name = "url") private String url;
	@JsonProperty("mime_type") @Column(name = "mimeType") private String mimeType;
	@Column(name = "path") private String path;
	/**
	 * Stored as the post's row id; JSON never sets it, so setPost must be called before saving.
	 */
	@Column(name = "post") private Post post;

	Attachment() {
	}

	public Attachment(String path, String mimeType) {
		this.path = path;
		this.mimeType = mimeType;
	}

	public int getRemoteId() {
		return remoteId;
	}

	public String getUrl() {
		return url;
	}

	public void setRemoteId(int remoteId) {
		this.remoteId = remoteId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getPath() {
		return path;
	}

	public void setPost(Post post) {
		this.post = post;
	}

	// by the mime type, else by the file name
	boolean isImage() {
		// Example: with no mime type and path "a.png" the guessed type is "image/png", so the
		// result is true; with path and url both null the name tried is "null", nothing is
		// guessed, and the result is false.
		String type = mimeType != null ? mimeType : URLConnection.guessContentTypeFromName(path != null ? path : String.valueOf(url));
		return type != null && type.startsWith("image/");
	}

	// the viewers read the url alone
	private Attachment(Parcel in) {
		// A copy read from a parcel has no mime type or path, so its isImage guesses from the url
		// alone.
		url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
		public Attachment createFromParcel(Parcel in) {
			return new Attachment(in);
		}

		public Attachment[] newArray(int size) {
			return new Attachment[size];
		}
	};
}

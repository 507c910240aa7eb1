/*
 * Stores a Drive file linked to a post: the Drive id encoded as a string, plus the title and web
 * link taken from the file's metadata. The post column is set through setPost before saving.
 */
package zalnovel.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;

/**
 * A Drive file linked to a post, kept by its Drive id.
 */
@Table(name = "FileLinks")
public class FileLink extends Model {

	@JsonProperty("drive_id") @Column(name = "drive_id") private String driveId;
	@JsonProperty("title") @Column(name = "title") private String title;
	@JsonProperty("url") @Column(name = "url") private String url;
	@Column(name = "post") private Post post;

	FileLink() {
	}

	public FileLink(DriveId driveId, Metadata metadata) {
		// This encoded string is what both the drive_id column and the JSON carry.
		this.driveId = driveId.encodeToString();
		this.title = metadata.getTitle();
		// The web link for opening the file.
		this.url = metadata.getAlternateLink();
	}

	public String getTitle() {
		return title;
	}

	public String getDriveId() {
		return driveId;
	}

	public void setPost(Post post) {
		this.post = post;
	}
}

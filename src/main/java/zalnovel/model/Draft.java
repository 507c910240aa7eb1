/*
 * Holds a post draft both as a stored row and as server JSON, and carries it between screens
 * through a parcel. The group is looked up by groupId in the Groups table, and the activity id and
 * the post id are one field under two getter names. Drafts compare by remote id, and setInternalId
 * lets a caller choose whether the next save updates an existing row or inserts a new one.
 */
package zalnovel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * A post draft, kept locally and on the server; activity_id is its post (0 new, -1 to delete).
 */
@Table(name = "Drafts")
public class Draft extends Model implements Parcelable {

	/**
	 * Boxed, so a draft the server has not seen yet can hold null.
	 */
	@JsonProperty("id") @Column(name = "remoteId") private Integer remoteId;
	@JsonProperty("content") @Column(name = "content") private String content;
	@JsonProperty("group_id") @Column(name = "group_id") private int groupId;
	@JsonProperty("activity_id") @Column(name = "activity_id") private long activityId;
	@JsonProperty("updated_at") @Column(name = "updatedAt") private Date updatedAt;

	public Draft() {
	}

	public Integer getRemoteId() {
		return remoteId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	// null for a public draft
	public GroupDefault getGroup() {
		// Runs a query on every call. It returns the first stored group with this groupId, or null
		// when groupId is 0 or below or when no row matches.
		return groupId > 0 ? new Select().from(GroupDefault.class).where("groupId = ?", groupId).executeSingle() : null;
	}

	public long getActivityId() {
		return activityId;
	}

	/**
	 * Reads the same field as getActivityId.
	 */
	public long getPostId() {
		return activityId;
	}

	public void setPostId(long postId) {
		activityId = postId;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	// null makes the next save insert a row
	public void setInternalId(Long id) {
		setId(id);
	}

	// the same draft when the remote ids match
	@Override
	public boolean equals(Object o) {
		// A draft whose remoteId is null equals nothing, not even itself, so unsent drafts never
		// match each other in lists or sets.
		return o instanceof Draft && remoteId != null && remoteId.equals(((Draft) o).remoteId);
	}

	@Override
	public int hashCode() {
		// Equal drafts share a remoteId and so get the same hash; all unsent drafts hash to 0.
		return remoteId == null ? 0 : remoteId;
	}

	private Draft(Parcel in) {
		// Reads the fields back in exactly the order writeToParcel writes them; changing the order
		// on one side only breaks the other side.
		setId((Long) in.readValue(null));
		remoteId = (Integer) in.readValue(null);
		content = in.readString();
		groupId = in.readInt();
		activityId = in.readLong();
		updatedAt = (Date) in.readValue(null);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The row id travels too, so a restored copy that is saved again updates the same row; a
		// null id stays null.
		dest.writeValue(getId());
		dest.writeValue(remoteId);
		dest.writeString(content);
		dest.writeInt(groupId);
		dest.writeLong(activityId);
		dest.writeValue(updatedAt);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Draft> CREATOR = new Creator<Draft>() {
		public Draft createFromParcel(Parcel in) {
			return new Draft(in);
		}

		public Draft[] newArray(int size) {
			return new Draft[size];
		}
	};
}

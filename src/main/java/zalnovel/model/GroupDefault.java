/*
 * Holds a group's settings as parsed from the server and stored locally, keyed by the server's
 * groupId. Several getters are second names for the same field: getName reads title, getGroupType
 * reads type, isPrivate reads privacy and isVisible reads search, while isAdminInviteOnly is the
 * inverse of invite. Draft.getGroup and Post both work with these rows.
 */
package zalnovel.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A group or announcement board (type "SINGLE" or "ANNOUNCEMENT"), kept locally by groupId.
 */
@Table(name = "Groups")
public class GroupDefault extends Model {

	/**
	 * The server id; Draft.getGroup looks rows up by this column, not by _id.
	 */
	@JsonProperty("id") @Column(name = "groupId") private int groupId;
	@JsonProperty("title") @Column(name = "title") private String title;
	@JsonProperty("description") @Column(name = "description") private String description;
	@JsonProperty("type") @Column(name = "type") private String type;
	/**
	 * Both isPrivacy and isPrivate read this one flag.
	 */
	@JsonProperty("privacy") @Column(name = "privacy") private boolean privacy;
	// found by search: visible to everyone
	@JsonProperty("search") @Column(name = "search") private boolean search;
	// members may invite; when false only admins invite
	@JsonProperty("invite") @Column(name = "invite") private boolean invite;
	@JsonProperty("photo") @Column(name = "photo") private String photo;
	/**
	 * Stored next to photo; the two setters change them independently of each other.
	 */
	@JsonProperty("photo_id") @Column(name = "photoId") private int photoId;

	public int getGroupId() {
		return groupId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGroupType() {
		return type;
	}

	public boolean isPrivacy() {
		return privacy;
	}

	public void setPrivacy(boolean privacy) {
		this.privacy = privacy;
	}

	public boolean isPrivate() {
		return privacy;
	}

	public boolean isSearch() {
		return search;
	}

	public void setSearch(boolean search) {
		this.search = search;
	}

	public boolean isVisible() {
		return search;
	}

	public boolean isInvite() {
		return invite;
	}

	public boolean isAdminInviteOnly() {
		// Negates invite, so it is false whenever members may invite.
		return !invite;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getPhotoId() {
		return photoId;
	}

	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
}

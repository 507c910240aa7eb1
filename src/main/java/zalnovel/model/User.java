/*
 * Holds network members parsed from JSON and stored as rows. Post.save looks users up by remoteId
 * so that one user keeps one row, and setInternalId lets a caller point a parsed copy at that row.
 * Profile data comes only from JSON.
 */
package zalnovel.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * A member of the network; stored rows feed the local mention search.
 */
@Table(name = "Users")
public class User extends Model {

	/**
	 * Post.save matches stored users on this column.
	 */
	@JsonProperty("id") @Column(name = "remoteId") private int remoteId;
	@JsonProperty("display_name") @Column(name = "displayName") private String displayName;
	// the key of the user's PATCH route
	@JsonProperty("username") @Column(name = "username") private String username;
	@JsonProperty("photo") @Column(name = "photo") private String photo;
	@JsonProperty("enabled") @Column(name = "enabled") private boolean enabled;
	@JsonProperty("external") @Column(name = "external") private boolean external;
	@JsonProperty("following") @Column(name = "following") private boolean following;
	// profile values and the network's default fields
	@JsonProperty("profile") private Map<String, Object> profile;
	@JsonProperty("default_fields") private Map<String, Object> defaultFields;

	public int getRemoteId() {
		return remoteId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getUsername() {
		return username;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public boolean isExternal() {
		return external;
	}

	public boolean isFollowing() {
		return following;
	}

	/**
	 * Changes only this object; the row is updated on the next save.
	 */
	public void setIsFollowing(boolean following) {
		this.following = following;
	}

	public Map<String, Object> getProfile() {
		return profile;
	}

	public Map<String, Object> getDefaultFields() {
		return defaultFields;
	}

	// the row of this user's stored copy, so a save updates it
	public void setInternalId(Long id) {
		setId(id);
	}
}

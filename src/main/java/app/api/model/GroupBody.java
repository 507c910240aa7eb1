/*
 * Builds the JSON request body for creating or updating a group by copying the editable fields of
 * a GroupDefault.
 */
package app.api.model;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

import zalnovel.model.GroupDefault;

public class GroupBody {

	@JsonProperty("invite") private boolean invite;
	@JsonProperty("photo") private String photo;
	@JsonProperty("privacy") private boolean privacy;
	@JsonProperty("search") private boolean search;
	@JsonProperty("title") private String title;
	@JsonProperty("description") private String description;
	@JsonProperty("type") private String type;
	@JsonProperty("photo_id") private Integer photoId;

	/**
	 * A photo id of zero or less is sent as null; for example, 0 becomes null, while 42 is sent as
	 * 42. The other fields are copied unchanged.
	 */
	public GroupBody(@NonNull GroupDefault group) {
		this.invite = group.isInvite();
		this.photo = group.getPhoto();
		this.privacy = group.isPrivacy();
		this.search = group.isSearch();
		this.title = group.getTitle();
		this.description = group.getDescription();
		this.type = group.getType();
		// null when the group has no photo
		this.photoId = group.getPhotoId() > 0 ? group.getPhotoId() : null;
	}

}

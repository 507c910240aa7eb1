/*
 * Member hit: adds Jackson-mapped display_name and photo to the inherited id, which getRemoteId
 * returns.
 */
package zalnovel.model.es;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserSearchResult extends SearchItem {

	@JsonProperty("display_name") private String displayName;
	@JsonProperty("photo") private String photo;

	public int getRemoteId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPhoto() {
		return photo;
	}
}

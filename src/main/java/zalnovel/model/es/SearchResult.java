/*
 * Jackson target for a search response. Each JSON category key maps to its own list: members are
 * typed as UserSearchResult with a display name and photo, and the other categories are plain
 * SearchItem rows. The getters return the field lists themselves, so a caller that flattens or
 * edits a list changes this object.
 */
package zalnovel.model.es;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Search hits by category; a missing category stays empty.
 */
public class SearchResult {

	@JsonProperty("members") private List<UserSearchResult> members = new ArrayList<>();
	@JsonProperty("groups") private List<SearchItem> groups = new ArrayList<>();
	@JsonProperty("activities") private List<SearchItem> activities = new ArrayList<>();
	@JsonProperty("comments") private List<SearchItem> comments = new ArrayList<>();
	@JsonProperty("files") private List<SearchItem> files = new ArrayList<>();

	public List<UserSearchResult> getMembers() {
		return members;
	}

	public List<SearchItem> getGroups() {
		return groups;
	}

	public List<SearchItem> getActivities() {
		return activities;
	}

	public List<SearchItem> getComments() {
		return comments;
	}

	public List<SearchItem> getFiles() {
		return files;
	}
}

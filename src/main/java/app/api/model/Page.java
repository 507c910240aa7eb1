/*
 * Generic JSON page model; count is the total, so a count of 25 with ten items means more pages
 * remain.
 */
package app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of a list: the total count and this page's items.
 */
public class Page<T> {

	@JsonProperty("count") private int count;
	@JsonProperty("items") private List<T> items;

	public List<T> getItems() {
		return items;
	}

	public int getCount() {
		return count;
	}
}

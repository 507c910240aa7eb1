/*
 * Generic wrapper for list answers; the count is parsed, but only the items are exposed.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A list answer of the API: {"count": n, "items": [...]}.
 */
public class ItemList<T> {

	@JsonProperty("count") private int count;
	@JsonProperty("items") private List<T> items;

	public List<T> getItems() {
		return items;
	}
}

/*
 * Base of every search row: the numeric id and the title that Jackson fills from the JSON keys.
 */
package zalnovel.model.es;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One row of the search results: a hit of some category, or a category header.
 */
public class SearchItem {

	@JsonProperty("id") protected int id;
	@JsonProperty("title") protected String title;
}

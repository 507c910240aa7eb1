/*
 * Wraps search suggestions; items start as an empty array, so a missing items key gives an empty
 * array rather than null.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import zalnovel.model.es.SearchSuggestion;

public class SuggestionResponse {

	@JsonProperty("items") private SearchSuggestion[] items = new SearchSuggestion[0];

	public SearchSuggestion[] getItems() {
		return items;
	}
}

/*
 * A page entry parsed from JSON; only its title is exposed.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PagesDefault {

	@JsonProperty("id") private int id;
	@JsonProperty("title") private String title;

	public String getTitle() {
		return title;
	}
}

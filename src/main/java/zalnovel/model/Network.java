/*
 * Holds parsed network details. Post.setNetwork stores only the id, and Theme.fromNetwork builds a
 * theme from the colour map when the map is non-empty.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * A company network; its id is the base URL, colors the theme's by key.
 */
public class Network {

	@JsonProperty("id") private String id;
	@JsonProperty("name") private String name;
	@JsonProperty("colors") private Map<String, String> colors;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getColors() {
		return colors;
	}
}

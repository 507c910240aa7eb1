/*
 * Parsed id and name of a screen; the class exposes no accessors.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A TV screen that content can be shown on.
 */
public class Screen {

	@JsonProperty("id") private String id;
	@JsonProperty("name") private String name;
}

/*
 * A key and value pair parsed from JSON, both strings, read through the two getters.
 */
package zalnovel.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Setting {

	@JsonProperty("key") private String key;
	@JsonProperty("value") private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}

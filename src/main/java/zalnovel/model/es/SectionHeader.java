/*
 * Carries only the category Type, fixed at construction; its inherited id and title keep their
 * defaults.
 */
package zalnovel.model.es;

/**
 * Heads the hits of one category in the flattened result list.
 */
public class SectionHeader extends SearchItem {

	public enum Type {
		MEMBER, GROUP, ACTIVITY, COMMENT, FILE
	}

	private final Type type;

	public SectionHeader(Type type) {
		this.type = type;
	}
}

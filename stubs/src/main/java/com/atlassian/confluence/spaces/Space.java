/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.confluence.spaces;

public class Space {
	private final String key;

	public Space(final String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}
}

/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.confluence.spaces;

public interface SpaceManager {
	Space getSpace(String key);
}

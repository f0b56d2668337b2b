/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettings {
	Object get(String key);

	Object put(String key, Object value);

	Object remove(String key);
}

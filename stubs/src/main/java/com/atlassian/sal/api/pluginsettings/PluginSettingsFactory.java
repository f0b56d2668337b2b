/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettingsFactory {
	PluginSettings createGlobalSettings();

	PluginSettings createSettingsForKey(String key);
}

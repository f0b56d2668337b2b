/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.confluence.setup.settings;

import com.atlassian.confluence.status.service.systeminfo.ConfluenceInfo;

/** The global settings answer with the base URL, as ConfluenceInfo does. */
public interface GlobalSettingsManager {
	ConfluenceInfo getGlobalSettings();
}

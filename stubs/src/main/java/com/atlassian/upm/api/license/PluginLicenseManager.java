/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.upm.api.license;

import java.util.Optional;

/** No licence is ever installed here: the stand-in always answers with none. */
public class PluginLicenseManager {
	public Optional<String> getLicenseId() {
		return Optional.empty();
	}
}

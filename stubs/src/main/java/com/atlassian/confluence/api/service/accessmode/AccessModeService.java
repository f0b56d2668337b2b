/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.confluence.api.service.accessmode;

public interface AccessModeService {
	boolean isReadOnlyAccessModeEnabled();
}

/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.confluence.status.service;

import com.atlassian.confluence.status.service.systeminfo.ConfluenceInfo;

public interface SystemInformationService {
	ConfluenceInfo getConfluenceInfo();
}

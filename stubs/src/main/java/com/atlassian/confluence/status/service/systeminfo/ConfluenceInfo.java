/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.confluence.status.service.systeminfo;

public class ConfluenceInfo {
	private final String baseUrl;
	private final String version;

	public ConfluenceInfo(final String baseUrl, final String version) {
		this.baseUrl = baseUrl;
		this.version = version;
	}

	public String getBaseUrl() {
		return this.baseUrl;
	}

	public String getVersion() {
		return this.version;
	}
}

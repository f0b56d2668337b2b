/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.mail.server;

public class SMTPMailServer {
	private final String defaultFrom;

	public SMTPMailServer(final String defaultFrom) {
		this.defaultFrom = defaultFrom;
	}

	public String getDefaultFrom() {
		return this.defaultFrom;
	}
}

/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.mail;

import com.atlassian.mail.server.MailServerManager;
import com.atlassian.sal.api.component.ComponentLocator;

public class MailFactory {
	public static MailServerManager getServerManager() {
		return ComponentLocator.getComponent(MailServerManager.class);
	}
}

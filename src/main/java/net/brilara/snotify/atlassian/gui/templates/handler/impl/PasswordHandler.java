/* A password field: the page never shows the stored password, and an empty posted one keeps it. */
package net.brilara.snotify.atlassian.gui.templates.handler.impl;

import javax.servlet.http.HttpServletRequest;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.properties.ASnotifyAppProperties;
import net.brilara.snotify.atlassian.gui.templates.handler.AValueHandler;

public class PasswordHandler extends AValueHandler<char[]> {

	public PasswordHandler(final String id, final ASnotifyAppProperties appProps, final EProperty property) {
		super(id, appProps, property);
	}

	@Override
	public void read() {
		// Stored as a plain string; a missing one stays null rather than becoming an empty array.
		final String stored = this.appProps.getString(this.property);
		this.value = stored == null ? null : stored.toCharArray();
	}

	@Override
	public void receive(final HttpServletRequest request) {
		final String posted = request.getParameter(getId());
		// A missing or empty field reloads the stored password, so store() rewrites the same
		// value.
		if (posted == null || posted.isEmpty()) {
			read();
		} else {
			this.value = posted.toCharArray();
		}
	}

	@Override
	public void store() {
		// The char array is turned back into a string for the store; null passes through as null.
		this.appProps.setString(this.property, this.value == null ? null : new String(this.value));
	}
}

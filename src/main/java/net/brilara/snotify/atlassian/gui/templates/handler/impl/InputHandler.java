/* A text field; an empty one removes the stored value. */
package net.brilara.snotify.atlassian.gui.templates.handler.impl;

import javax.servlet.http.HttpServletRequest;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.properties.ISnotifyAppProperties;
import net.brilara.snotify.atlassian.gui.templates.handler.AValueHandler;

import org.apache.commons.lang3.StringUtils;

public class InputHandler extends AValueHandler<String> {

	public InputHandler(final String id, final ISnotifyAppProperties appProps, final EProperty property) {
		super(id, appProps, property);
	}

	@Override
	public void read() {
		this.value = this.appProps.getString(this.property);
	}

	@Override
	public void receive(final HttpServletRequest request) {
		// trimToNull strips surrounding whitespace and turns blank or missing input into null: "
		// abc " becomes abc, "   " becomes null.
		this.value = StringUtils.trimToNull(request.getParameter(getId()));
	}

	@Override
	public void store() {
		// A null value removes the stored key, as the global settings test checks for
		// whitelistUserGroup.
		this.appProps.setString(this.property, this.value);
	}
}

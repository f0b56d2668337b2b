/* A checkbox: checked when its parameter is present, as an unchecked box sends none. */
package net.brilara.snotify.atlassian.gui.templates.handler.impl;

import javax.servlet.http.HttpServletRequest;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.properties.ISnotifyAppProperties;
import net.brilara.snotify.atlassian.gui.templates.handler.AValueHandler;

public class CheckBoxHandler extends AValueHandler<Boolean> {

	public CheckBoxHandler(final String id, final ISnotifyAppProperties appProps, final EProperty property) {
		super(id, appProps, property);
	}

	@Override
	public void read() {
		this.value = this.appProps.getBoolean(this.property);
	}

	@Override
	public void receive(final HttpServletRequest request) {
		// Any value counts, even false or off; only a missing parameter gives false, e.g. a posted
		// on stores true.
		this.value = request.getParameter(getId()) != null;
	}

	@Override
	public void store() {
		// After receive() the value is never null, since it comes from a comparison; after read()
		// it is whatever the store returned.
		this.appProps.setBoolean(this.property, this.value);
	}
}

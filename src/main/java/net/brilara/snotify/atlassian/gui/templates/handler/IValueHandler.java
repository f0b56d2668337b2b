/* Binds one form field (its id) to one stored property: read from the store, receive from a request, store back. */
package net.brilara.snotify.atlassian.gui.templates.handler;

import javax.servlet.http.HttpServletRequest;

public interface IValueHandler<T> {
	String getId();

	T getValue();

	void read();

	void receive(HttpServletRequest request);

	void store();
}

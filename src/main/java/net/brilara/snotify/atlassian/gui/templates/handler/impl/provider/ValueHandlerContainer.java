/* The value handlers of a page, read, received and stored together. */
package net.brilara.snotify.atlassian.gui.templates.handler.impl.provider;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.brilara.snotify.atlassian.gui.templates.handler.IValueHandler;
import net.brilara.snotify.atlassian.gui.templates.handler.IValueHandlerProvider;

public class ValueHandlerContainer implements IValueHandlerProvider {
	/**
	 * LinkedHashMap keeps add order, so read, receive and store visit the handlers in the order
	 * they were added.
	 */
	private final Map<String, IValueHandler<?>> handlers = new LinkedHashMap<>();

	public void add(final IValueHandler<?> handler) {
		// Keyed by id: a second handler with the same id replaces the first but keeps its original
		// position.
		this.handlers.put(handler.getId(), handler);
	}

	public void read() {
		this.handlers.values().forEach(IValueHandler::read);
	}

	public void receive(final HttpServletRequest request) {
		this.handlers.values().forEach(handler -> handler.receive(request));
	}

	public void store() {
		this.handlers.values().forEach(IValueHandler::store);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends IValueHandler<?>> T getValueHandler(final String id) {
		// Unchecked cast: asking for the wrong handler type fails with ClassCastException where
		// the caller assigns it; an unknown id gives null.
		return (T) this.handlers.get(id);
	}
}

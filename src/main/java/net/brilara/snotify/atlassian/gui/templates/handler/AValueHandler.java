/* A value handler's id, property, store and current value. */
package net.brilara.snotify.atlassian.gui.templates.handler;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.properties.ISnotifyAppProperties;

public abstract class AValueHandler<T> implements IValueHandler<T> {
	private final String id;
	/**
	 * Shared store that subclasses read from and write to under property.
	 */
	protected final ISnotifyAppProperties appProps;
	protected final EProperty property;
	/**
	 * Null until read() or receive() sets it; store() writes whatever is here, so read() or
	 * receive() has to run first.
	 */
	protected T value;

	protected AValueHandler(final String id, final ISnotifyAppProperties appProps, final EProperty property) {
		this.id = id;
		this.appProps = appProps;
		this.property = property;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public T getValue() {
		return this.value;
	}
}

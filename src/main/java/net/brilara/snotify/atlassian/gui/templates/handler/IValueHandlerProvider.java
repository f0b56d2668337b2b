/* Gives a page's value handlers by their ids. */
package net.brilara.snotify.atlassian.gui.templates.handler;

public interface IValueHandlerProvider {
	<T extends IValueHandler<?>> T getValueHandler(String id);

	default Object getValue(final String id) {
		return this.<IValueHandler<?>>getValueHandler(id).getValue();
	}
}

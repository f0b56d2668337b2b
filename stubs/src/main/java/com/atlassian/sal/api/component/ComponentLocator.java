/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.sal.api.component;

import java.util.function.Function;

public abstract class ComponentLocator {
	private static Function<Class<?>, Object> locator;

	public static void setComponentLocator(final Function<Class<?>, Object> componentLocator) {
		locator = componentLocator;
	}

	public static <T> T getComponent(final Class<T> type) {
		return type.cast(locator.apply(type));
	}
}

/* S/Notify settings of a space, stored under the space key. */
package net.brilara.snotify.confluence.common;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.properties.ISnotifyProjectProperties;

public class SnotifySpaceProperties implements ISnotifyProjectProperties {

	@Override
	public boolean getBoolean(final EProperty property, final boolean defaultValue, final String spaceKey) {
		// Each call builds a new scoped instance; a missing value gives the caller's default,
		// otherwise parseBoolean, where only true in any case counts, e.g. yes gives false.
		final String value = new SnotifyAppProperties(spaceKey).get(property.getKey());
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	@Override
	public void setBoolean(final EProperty property, final Boolean value, final String spaceKey) {
		// Written under the space key, apart from the global settings.
		new SnotifyAppProperties(spaceKey).setBoolean(property, value);
	}
}

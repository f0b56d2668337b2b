/* Settings kept per project (a space in Confluence), found by its key. */
package net.brilara.snotify.atlassian.common.properties;

import net.brilara.snotify.atlassian.common.EProperty;

public interface ISnotifyProjectProperties {
	/** The value stored for the project, else the given default. */
	boolean getBoolean(EProperty property, boolean defaultValue, String projectKey);

	void setBoolean(EProperty property, Boolean value, String projectKey);
}

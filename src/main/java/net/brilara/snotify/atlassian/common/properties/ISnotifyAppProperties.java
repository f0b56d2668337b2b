/* The application-wide S/Notify settings; a getter gives the property's default while none is stored. */
package net.brilara.snotify.atlassian.common.properties;

import net.brilara.snotify.atlassian.common.EProperty;

public interface ISnotifyAppProperties {
	/** Whether a value is stored, as opposed to the default applying. */
	boolean contains(EProperty property);

	String getString(EProperty property);

	/** null removes the stored value. */
	void setString(EProperty property, String value);

	boolean getBoolean(EProperty property);

	void setBoolean(EProperty property, Boolean value);

	Long getLong(EProperty property);

	void setLong(EProperty property, Long value);

	<E extends Enum<E>> E getEnum(EProperty property, Class<E> type);

	void setEnum(EProperty property, Enum<?> value);

	/** A string of any length, stored apart from the plain string of the same property. */
	String getUnlimitedString(EProperty property);

	void setUnlimitedString(EProperty property, String value);
}

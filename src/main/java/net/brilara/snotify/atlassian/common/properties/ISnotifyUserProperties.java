/* Settings kept per user; the user is the product's own user type. null values remove. */
package net.brilara.snotify.atlassian.common.properties;

import net.brilara.snotify.atlassian.common.EProperty;

public interface ISnotifyUserProperties {
	byte[] getBytes(EProperty property, Object user);

	void setBytes(EProperty property, byte[] value, Object user);

	Long getLong(EProperty property, Object user);

	void setLong(EProperty property, Long value, Object user);

	<E extends Enum<E>> E getEnum(EProperty property, Class<E> type, Object user);

	void setEnum(EProperty property, Enum<?> value, Object user);
}

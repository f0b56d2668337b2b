/* S/Notify settings of a user (a net.brilara.snotify.confluence.common.ConfluenceUser), stored under "user.<name>". */
package net.brilara.snotify.confluence.common;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.properties.ISnotifyUserProperties;

public class SnotifyUserProperties implements ISnotifyUserProperties {

	/**
	 * The user must be a ConfluenceUser, or the cast throws ClassCastException; alice's settings
	 * live under the key user.alice, apart from the global and space settings.
	 */
	private static SnotifyAppProperties of(final Object user) {
		return new SnotifyAppProperties("user." + ((ConfluenceUser) user).getName());
	}

	@Override
	public byte[] getBytes(final EProperty property, final Object user) {
		// Each accessor builds a fresh scoped instance and calls the same-named method of the base
		// properties, so user values are parsed and stored the same way as global ones.
		return of(user).getBytes(property);
	}

	@Override
	public void setBytes(final EProperty property, final byte[] value, final Object user) {
		of(user).setBytes(property, value);
	}

	@Override
	public Long getLong(final EProperty property, final Object user) {
		return of(user).getLong(property);
	}

	@Override
	public void setLong(final EProperty property, final Long value, final Object user) {
		of(user).setLong(property, value);
	}

	@Override
	public <E extends Enum<E>> E getEnum(final EProperty property, final Class<E> type, final Object user) {
		return of(user).getEnum(property, type);
	}

	@Override
	public void setEnum(final EProperty property, final Enum<?> value, final Object user) {
		of(user).setEnum(property, value);
	}
}

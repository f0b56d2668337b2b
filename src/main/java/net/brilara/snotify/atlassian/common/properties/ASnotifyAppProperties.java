/*
 * Typed settings over a store of strings: booleans, numbers and enum names as text, bytes as
 * Base64. An unlimited string is kept in parts of at most MAX_LENGTH characters under
 * "<key>.0", "<key>.1", ..., as a plain stored string may be no longer than that.
 */
package net.brilara.snotify.atlassian.common.properties;

import java.util.Base64;
import java.util.Objects;

import net.brilara.snotify.atlassian.common.EProperty;

public abstract class ASnotifyAppProperties implements ISnotifyAppProperties {
	private static final int MAX_LENGTH = 255;

	/** The stored string, or null. */
	protected abstract String get(String key);

	/** Stores the string; null removes it. */
	protected abstract void set(String key, String value);

	@Override
	public boolean contains(final EProperty property) {
		return get(property.getKey()) != null;
	}

	public String getAsString(final EProperty property) {
		final String value = get(property.getKey());
		return value != null ? value : Objects.toString(property.getDefaultValue(), null);
	}

	public void setAsString(final EProperty property, final String value) {
		set(property.getKey(), value);
	}

	@Override
	public String getString(final EProperty property) {
		return getAsString(property);
	}

	@Override
	public void setString(final EProperty property, final String value) {
		setAsString(property, value);
	}

	@Override
	public boolean getBoolean(final EProperty property) {
		return Boolean.parseBoolean(getAsString(property));
	}

	@Override
	public void setBoolean(final EProperty property, final Boolean value) {
		setAsString(property, Objects.toString(value, null));
	}

	@Override
	public Long getLong(final EProperty property) {
		final String value = getAsString(property);
		return value == null ? null : Long.valueOf(value);
	}

	@Override
	public void setLong(final EProperty property, final Long value) {
		setAsString(property, Objects.toString(value, null));
	}

	/** A stored name that is no constant of the type gives the default. */
	@Override
	public <E extends Enum<E>> E getEnum(final EProperty property, final Class<E> type) {
		final String value = get(property.getKey());
		try {
			return value == null ? type.cast(property.getDefaultValue()) : Enum.valueOf(type, value);
		} catch (final IllegalArgumentException e) {
			return type.cast(property.getDefaultValue());
		}
	}

	@Override
	public void setEnum(final EProperty property, final Enum<?> value) {
		setAsString(property, value == null ? null : value.name());
	}

	public byte[] getBytes(final EProperty property) {
		final String value = get(property.getKey());
		return value == null ? null : Base64.getDecoder().decode(value);
	}

	public void setBytes(final EProperty property, final byte[] value) {
		setAsString(property, value == null ? null : Base64.getEncoder().encodeToString(value));
	}

	@Override
	public String getUnlimitedString(final EProperty property) {
		final StringBuilder builder = new StringBuilder();
		String part;
		for (int i = 0; (part = get(property.getKey() + "." + i)) != null; i++) {
			builder.append(part);
		}
		return builder.length() == 0 ? null : builder.toString();
	}

	@Override
	public void setUnlimitedString(final EProperty property, final String value) {
		for (int i = 0; get(property.getKey() + "." + i) != null; i++) {
			set(property.getKey() + "." + i, null);
		}
		for (int i = 0; value != null && i * MAX_LENGTH < value.length(); i++) {
			set(property.getKey() + "." + i,
					value.substring(i * MAX_LENGTH, Math.min(value.length(), (i + 1) * MAX_LENGTH)));
		}
	}
}

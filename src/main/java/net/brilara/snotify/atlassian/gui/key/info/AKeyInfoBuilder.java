/*
 * The rows of a stored key's details, labelled by "snotify-key-info.<name>", ending with when the
 * user uploaded it and where it came from, as the user properties record.
 */
package net.brilara.snotify.atlassian.gui.key.info;

import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.brilara.cryptography.enums.EKeySource;
import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.ISnotifyI18n;
import net.brilara.snotify.atlassian.common.properties.ISnotifyUserProperties;

public abstract class AKeyInfoBuilder {
	protected final ISnotifyI18n i18n;
	/**
	 * Insertion-ordered and keyed by the localized label; re-adding a label replaces its value but
	 * keeps its position.
	 */
	private final Map<String, String> rows = new LinkedHashMap<>();
	/**
	 * setUser and setUserProps must be called before build, which reads through both.
	 */
	private Object user;
	private ISnotifyUserProperties userProps;

	protected AKeyInfoBuilder(final ISnotifyI18n i18n) {
		this.i18n = i18n;
	}

	public void setUser(final Object user) {
		this.user = user;
	}

	public void setUserProps(final ISnotifyUserProperties userProps) {
		this.userProps = userProps;
	}

	protected void add(final String name, final Object value) {
		// A null value shows as an empty cell.
		this.rows.put(this.i18n.getText("snotify-key-info." + name), value == null ? "" : value.toString());
	}

	protected String format(final Date date) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, this.i18n.getLocale()).format(date);
	}

	protected String build(final IKeyValueStyle style, final EProperty timeStamp, final EProperty keySource) {
		// Stored as epoch milliseconds; a key without a recorded upload leaves the row empty.
		final Long uploaded = this.userProps.getLong(timeStamp, this.user);
		add("uploaded", uploaded == null ? null : format(new Date(uploaded)));
		// An unknown stored name gives the property's default, here none, so this row may also be
		// empty.
		add("source", this.userProps.getEnum(keySource, EKeySource.class, this.user));
		// These two rows always come after the subclass's rows, which it adds before calling this.
		return style.format(this.rows);
	}
}

/* Localized texts of S/Notify, in the locale of the current user. */
package net.brilara.snotify.atlassian.common;

import java.util.Locale;

public interface ISnotifyI18n {
	String getText(String key, Object... args);

	Locale getLocale();
}

/* S/Notify texts from Confluence's i18n bean. */
package net.brilara.snotify.confluence.common;

import com.atlassian.confluence.util.i18n.I18NBean;

import java.util.Locale;

import net.brilara.snotify.atlassian.common.ISnotifyI18n;

public class SnotifyI18n implements ISnotifyI18n {
	/**
	 * Does the lookup; the args array is passed on as the bean's varargs.
	 */
	private final I18NBean bean;
	/**
	 * Returned as given by getLocale().
	 */
	private final Locale locale;

	public SnotifyI18n(final I18NBean bean, final Locale locale) {
		this.bean = bean;
		this.locale = locale;
	}

	@Override
	public String getText(final String key, final Object... args) {
		// The bean fills the placeholders in the text from args.
		return this.bean.getText(key, args);
	}

	@Override
	public Locale getLocale() {
		return this.locale;
	}
}

/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.confluence.languages;

import com.atlassian.user.User;

import java.util.Locale;

public interface LocaleManager {
	Locale getLocale(User user);
}

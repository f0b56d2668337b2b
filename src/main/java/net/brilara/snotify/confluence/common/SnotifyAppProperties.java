/*
 * S/Notify settings in Confluence's plugin settings: the global ones, or with a settings key those
 * of one space or user.
 */
package net.brilara.snotify.confluence.common;

import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import javax.inject.Named;

import net.brilara.snotify.atlassian.common.properties.ASnotifyAppProperties;

@Named
public class SnotifyAppProperties extends ASnotifyAppProperties {
	/**
	 * Null selects the global settings; otherwise the key scopes them, e.g. a space key or
	 * user.<name>.
	 */
	private final String settingsKey;

	public SnotifyAppProperties() {
		this(null);
	}

	/**
	 * Package-private, so only classes in this package, such as the space and user properties,
	 * build scoped instances; the injected bean uses the no-argument constructor.
	 */
	SnotifyAppProperties(final String settingsKey) {
		this.settingsKey = settingsKey;
	}

	private PluginSettings getSettings() {
		// The factory is looked up on every access, so each get or set works on a fresh settings
		// object and nothing is cached here.
		final PluginSettingsFactory factory = ComponentLocator.getComponent(PluginSettingsFactory.class);
		return this.settingsKey == null ? factory.createGlobalSettings() : factory.createSettingsForKey(this.settingsKey);
	}

	@Override
	protected String get(final String key) {
		// Values are expected to be strings; anything else stored under the key fails the cast.
		return (String) getSettings().get(key);
	}

	@Override
	protected void set(final String key, final String value) {
		// Null removes the key instead of storing it, so an absent setting and a cleared one look
		// the same to get().
		if (value == null) {
			getSettings().remove(key);
		} else {
			getSettings().put(key, value);
		}
	}
}

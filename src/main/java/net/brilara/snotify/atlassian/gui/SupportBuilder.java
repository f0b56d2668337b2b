/* Builds the support file's text: licence, platform and every stored property, passwords hidden. */
package net.brilara.snotify.atlassian.gui;

import com.atlassian.upm.api.license.PluginLicenseManager;

import java.util.function.Supplier;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.properties.ISnotifyAppProperties;

public final class SupportBuilder {
	private final StringBuilder text = new StringBuilder();

	private SupportBuilder() {
	}

	/**
	 * Each call builds fresh text; the include methods append lines in call order and return the
	 * same builder for chaining.
	 */
	public static SupportBuilder create() {
		return new SupportBuilder();
	}

	public SupportBuilder includeLicenseId(final PluginLicenseManager licenseManager) {
		// getLicenseId is an Optional; an unlicensed installation shows the fallback text.
		return line("License", licenseManager.getLicenseId().orElse("no licence installed"));
	}

	public SupportBuilder includePlatform(final Supplier<String> platform) {
		return line("Platform", platform.get());
	}

	public SupportBuilder includeProperties(final ISnotifyAppProperties appProps) {
		for (final EProperty property : EProperty.values()) {
			// TWEAK_OVERVIEW lives in numbered parts, so plain getString would miss it; every
			// other property shows its stored value or its default.
			final String value = property == EProperty.TWEAK_OVERVIEW ? appProps.getUnlimitedString(property)
					: appProps.getString(property);
			// A password is masked only when present; a null value prints as "null".
			line(property.getKey(), property.isPassword() && value != null ? "(not shown)" : value);
		}
		return this;
	}

	private SupportBuilder line(final String key, final String value) {
		this.text.append(key).append(": ").append(value).append('\n');
		return this;
	}

	public String build() {
		// The text is not cleared between calls.
		return this.text.toString();
	}
}

/* What the admin pages show of the installation's status. */
package net.brilara.snotify.atlassian.gui.templates;

import net.brilara.cryptography.version.NormalizedVersion;

public interface IAdminTemplate {
	String getGetStartedLink();

	boolean isMailerLibPresent();

	boolean isMailServerPresent();

	String getGuiVersion();

	String getMailerVersion();

	boolean isDisabled();

	boolean isFrozen();

	/** Both versions are known and of the same major.minor release. */
	default boolean isVersionMatch() {
		final String majorMinor = "^(\\d+(\\.\\d+)?).*$";
		return getGuiVersion() != null && getMailerVersion() != null
				&& new NormalizedVersion(getGuiVersion().replaceFirst(majorMinor, "$1"))
						.equals(new NormalizedVersion(getMailerVersion().replaceFirst(majorMinor, "$1")));
	}
}

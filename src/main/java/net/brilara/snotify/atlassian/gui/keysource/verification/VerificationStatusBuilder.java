/* Builds a verification status from i18n keys; the kind is SUCCESS unless set. */
package net.brilara.snotify.atlassian.gui.keysource.verification;

import net.brilara.snotify.atlassian.common.ISnotifyI18n;
import net.brilara.snotify.atlassian.gui.keysource.verification.VerificationStatus.EType;

public class VerificationStatusBuilder {
	private final ISnotifyI18n i18n;
	/**
	 * Default kind; whichever of success(), warning() or error() was called last before build()
	 * wins.
	 */
	private EType type = EType.SUCCESS;
	private String title;
	private String message;

	public VerificationStatusBuilder(final ISnotifyI18n i18n) {
		this.i18n = i18n;
	}

	public VerificationStatusBuilder success() {
		this.type = EType.SUCCESS;
		return this;
	}

	public VerificationStatusBuilder warning() {
		this.type = EType.WARNING;
		return this;
	}

	public VerificationStatusBuilder error() {
		this.type = EType.ERROR;
		return this;
	}

	/**
	 * The text is looked up at once with the key and args, so a later call replaces the earlier
	 * text.
	 */
	public VerificationStatusBuilder title(final String key, final Object... args) {
		this.title = this.i18n.getText(key, args);
		return this;
	}

	public VerificationStatusBuilder message(final String key, final Object... args) {
		this.message = this.i18n.getText(key, args);
		return this;
	}

	/**
	 * Each call makes a new status from the current fields, so one builder can build several;
	 * title and message stay null if never set.
	 */
	public VerificationStatus build() {
		return new VerificationStatus(this.type, this.title, this.message);
	}
}

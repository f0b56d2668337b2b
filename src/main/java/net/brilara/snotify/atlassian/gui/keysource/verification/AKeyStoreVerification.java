/*
 * Checks a private key store file for the e-mail addresses given: after the store is loaded, one
 * status per address, or a warning when there is none to check. Texts: "snotify-verification.<name>".
 */
package net.brilara.snotify.atlassian.gui.keysource.verification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brilara.snotify.atlassian.common.ISnotifyI18n;

public abstract class AKeyStoreVerification {
	protected final String location;
	private final ISnotifyI18n i18n;
	private final String kind;
	private final List<String> emails = new ArrayList<>();

	protected AKeyStoreVerification(final String location, final String kind, final ISnotifyI18n i18n) {
		this.location = location;
		this.kind = kind;
		this.i18n = i18n;
	}

	public List<String> getEmails() {
		return this.emails;
	}

	/** A status whose title names the kind of store and whose message gets the location, then the args. */
	protected VerificationStatusBuilder status(final String name, final Object... args) {
		final Object[] messageArgs = new Object[args.length + 1];
		messageArgs[0] = this.location;
		System.arraycopy(args, 0, messageArgs, 1, args.length);
		return new VerificationStatusBuilder(this.i18n).title("snotify-verification." + name + ".title", this.kind)
				.message("snotify-verification." + name + ".message", messageArgs);
	}

	/** Loads the store; returns the status of a failure, or null when it is loaded. */
	protected abstract VerificationStatus load();

	/** The status for one address of the loaded store. */
	protected abstract VerificationStatus verify(String email);

	public List<VerificationStatus> verify() {
		final VerificationStatus failure = load();
		if (failure != null) {
			return Collections.singletonList(failure);
		}
		if (this.emails.isEmpty()) {
			return Collections.singletonList(status("noemail").warning().build());
		}
		final List<VerificationStatus> result = new ArrayList<>();
		for (final String email : this.emails) {
			result.add(verify(email));
		}
		return result;
	}
}

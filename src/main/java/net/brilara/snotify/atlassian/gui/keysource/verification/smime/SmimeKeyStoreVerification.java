/*
 * Checks an S/MIME key store: readable with the password, and per address a valid certificate for it
 * and, with the private key check on, its private key opened with the key password.
 */
package net.brilara.snotify.atlassian.gui.keysource.verification.smime;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;

import net.brilara.cryptography.util.SmimeUtil;
import net.brilara.snotify.atlassian.common.ISnotifyI18n;
import net.brilara.snotify.atlassian.gui.keysource.verification.AKeyStoreVerification;
import net.brilara.snotify.atlassian.gui.keysource.verification.VerificationStatus;

public class SmimeKeyStoreVerification extends AKeyStoreVerification {
	/**
	 * KeyStore type name passed to KeyStore.getInstance, e.g. JKS or PKCS12.
	 */
	private final String type;
	private KeyStore keyStore;
	/**
	 * Off by default: then only the certificate is checked and the key password is never used.
	 */
	private boolean enablePrivateKeyCheck;
	private char[] keyStorePassword;
	private char[] keyPassword;

	public SmimeKeyStoreVerification(final String location, final String type, final ISnotifyI18n i18n) {
		super(location, "S/MIME", i18n);
		this.type = type;
	}

	public void setEnablePrivateKeyCheck(final boolean enablePrivateKeyCheck) {
		this.enablePrivateKeyCheck = enablePrivateKeyCheck;
	}

	public void setKeyStorePassword(final char[] keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public void setKeyPassword(final char[] keyPassword) {
		this.keyPassword = keyPassword;
	}

	@Override
	protected VerificationStatus load() {
		// The file is opened before the type is resolved, so a missing file gives the unreadable
		// status even when the type is unknown as well.
		try (InputStream in = new FileInputStream(this.location)) {
			this.keyStore = KeyStore.getInstance(this.type);
			this.keyStore.load(in, this.keyStorePassword);
			return null;
		} catch (IOException | GeneralSecurityException e) {
			// KeyStore.load reports a wrong store password as an IOException caused by
			// UnrecoverableKeyException; other failures, such as an unknown type
			// (KeyStoreException), give the unreadable status.
			if (e.getCause() instanceof UnrecoverableKeyException) {
				return status("password").error().build();
			}
			return status("unreadable", e.getMessage()).error().build();
		}
	}

	@Override
	protected VerificationStatus verify(final String email) {
		try {
			// The first matching certificate that passes the checks below gives success; when its
			// private key is missing, the next alias is tried.
			for (final String alias : Collections.list(this.keyStore.aliases())) {
				final Certificate cert = this.keyStore.getCertificate(alias);
				if (!(cert instanceof X509Certificate)
						|| SmimeUtil.getEmails((X509Certificate) cert).stream().noneMatch(email::equalsIgnoreCase)) {
					continue;
				}
				((X509Certificate) cert).checkValidity();
				// getKey gives null for a certificate-only entry, so that alias is skipped; a
				// wrong key password throws instead.
				if (this.enablePrivateKeyCheck && this.keyStore.getKey(alias, this.keyPassword) == null) {
					continue;
				}
				return status("found", email).success().build();
			}
		} catch (final UnrecoverableKeyException e) {
			return status("password").error().build();
		} catch (final GeneralSecurityException e) {
			// An expired or not yet valid certificate from checkValidity ends the search here,
			// with the exception's text in the message.
			return status("invalid", email, e.getMessage()).error().build();
		}
		return status("notfound", email).error().build();
	}
}

/*
 * Checks a PGP secret key ring file: readable, and per address a key ring for it holding a signing
 * key that the password opens.
 */
package net.brilara.snotify.atlassian.gui.keysource.verification.pgp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import net.brilara.cryptography.util.PgpUtil;
import net.brilara.snotify.atlassian.common.ISnotifyI18n;
import net.brilara.snotify.atlassian.gui.keysource.verification.AKeyStoreVerification;
import net.brilara.snotify.atlassian.gui.keysource.verification.VerificationStatus;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;

public class PgpPrivateKeyStoreVerification extends AKeyStoreVerification {
	/**
	 * Set by load(); verify(String) reads it, so it may only run after load() returned null, which
	 * AKeyStoreVerification.verify() ensures.
	 */
	private PGPSecretKeyRingCollection keyRings;
	/**
	 * A null password is used as an empty one when keys are opened.
	 */
	private char[] password;

	public PgpPrivateKeyStoreVerification(final String location, final ISnotifyI18n i18n) {
		super(location, "PGP", i18n);
	}

	public void setPassword(final char[] password) {
		this.password = password;
	}

	@Override
	protected VerificationStatus load() {
		// A missing file fails here with FileNotFoundException, an IOException, and gives the
		// unreadable status with the exception's message.
		try (InputStream in = new FileInputStream(this.location)) {
			// getDecoderStream accepts ASCII-armored or binary key ring data; a RuntimeException
			// while parsing also lands in the unreadable status.
			this.keyRings = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(in), new BcKeyFingerprintCalculator());
			return null;
		} catch (IOException | PGPException | RuntimeException e) {
			return status("unreadable", e.getMessage()).error().build();
		}
	}

	@Override
	protected VerificationStatus verify(final String email) {
		// Rings whose primary public key doesn't carry the address are skipped; the first matching
		// ring that holds a signing key decides the result.
		for (final PGPSecretKeyRing keyRing : this.keyRings) {
			if (!PgpUtil.hasEmail(keyRing.getPublicKey(), email)) {
				continue;
			}
			for (final Iterator<PGPSecretKey> keys = keyRing.getSecretKeys(); keys.hasNext();) {
				final PGPSecretKey key = keys.next();
				if (!key.isSigningKey()) {
					continue;
				}
				// Decrypting the private key is the password test: a wrong password makes Bouncy
				// Castle throw PGPException, reported as the password error without trying further
				// keys or rings.
				try {
					key.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider())
							.build(this.password == null ? new char[0] : this.password));
					return status("found", email).success().build();
				} catch (final PGPException e) {
					return status("password").error().build();
				}
			}
		}
		// Reached when no ring matches the address or no matching ring has a signing key.
		return status("notfound", email).error().build();
	}
}

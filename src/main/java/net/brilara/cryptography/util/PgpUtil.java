/* Helpers for PGP public keys. */
package net.brilara.cryptography.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;

public final class PgpUtil {

	private PgpUtil() {
	}

	/**
	 * Reads armored or binary public key rings. A failure to read the stream is an IOException; data
	 * that holds no public key ring is a PGPException.
	 */
	public static PGPPublicKeyRingCollection loadPublicKeys(final InputStream in) throws IOException, PGPException {
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			data.write(buffer, 0, n);
		}
		final PGPPublicKeyRingCollection keyRings;
		try {
			keyRings = new PGPPublicKeyRingCollection(
					PGPUtil.getDecoderStream(new ByteArrayInputStream(data.toByteArray())), new BcKeyFingerprintCalculator());
		} catch (IOException | RuntimeException e) {
			throw new PGPException("Not a PGP public key: " + e.getMessage(), e);
		}
		if (keyRings.size() == 0) {
			throw new PGPException("No PGP public key found.");
		}
		return keyRings;
	}

	/** The first key ring with a user id for the e-mail address, or null. */
	public static PGPPublicKeyRing getKeysForEmail(final PGPPublicKeyRingCollection keyRings, final String email) {
		for (final PGPPublicKeyRing keyRing : keyRings) {
			if (hasEmail(keyRing.getPublicKey(), email)) {
				return keyRing;
			}
		}
		return null;
	}

	/** Whether a user id of the key is the e-mail address, alone or as "Name <address>", in any case. */
	public static boolean hasEmail(final PGPPublicKey key, final String email) {
		for (final Iterator<String> userIds = key.getUserIDs(); userIds.hasNext();) {
			final String userId = userIds.next().toLowerCase();
			if (userId.equals(email.toLowerCase()) || userId.contains("<" + email.toLowerCase() + ">")) {
				return true;
			}
		}
		return false;
	}
}

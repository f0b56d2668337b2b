/*
 * The key of a public key ring that mail to the e-mail address is encrypted with: the newest
 * encryption key that is neither revoked nor expired, of a ring whose master key is neither and
 * carries a user id for the address.
 */
package net.brilara.cryptography.key.pgp;

import java.util.Iterator;

import net.brilara.cryptography.util.PgpUtil;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;

public class PgpEncryptionKey {
	private PGPPublicKey key;

	public PgpEncryptionKey(final PGPPublicKeyRing keyRing, final String email) {
		final PGPPublicKey master = keyRing.getPublicKey();
		if (!isUsable(master) || !PgpUtil.hasEmail(master, email)) {
			return;
		}
		for (final Iterator<PGPPublicKey> keys = keyRing.getPublicKeys(); keys.hasNext();) {
			final PGPPublicKey candidate = keys.next();
			if (candidate.isEncryptionKey() && isUsable(candidate)
					&& (this.key == null || candidate.getCreationTime().after(this.key.getCreationTime()))) {
				this.key = candidate;
			}
		}
	}

	private static boolean isUsable(final PGPPublicKey key) {
		return !key.hasRevocation() && (key.getValidSeconds() == 0
				|| key.getCreationTime().getTime() + key.getValidSeconds() * 1000 > System.currentTimeMillis());
	}

	public boolean isValid() {
		return this.key != null;
	}

	public PGPPublicKey getKey() {
		return this.key;
	}
}

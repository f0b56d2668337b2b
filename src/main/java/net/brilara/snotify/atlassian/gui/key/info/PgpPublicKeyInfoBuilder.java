/* The details of the chosen key of a stored PGP public key ring. */
package net.brilara.snotify.atlassian.gui.key.info;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brilara.cryptography.util.PgpUtil;
import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.ISnotifyI18n;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.util.encoders.Hex;

public class PgpPublicKeyInfoBuilder extends AKeyInfoBuilder {
	/**
	 * The whole stored key ring data, armored or binary, in the form PgpUtil.loadPublicKeys reads.
	 */
	private final byte[] key;
	/**
	 * Id of the chosen key, which may be a subkey of its ring.
	 */
	private final long keyId;

	public PgpPublicKeyInfoBuilder(final byte[] key, final long keyId, final ISnotifyI18n i18n) {
		super(i18n);
		this.key = key;
		this.keyId = keyId;
	}

	public String build(final IKeyValueStyle style) throws IOException, PGPException {
		final PGPPublicKeyRingCollection keyRings = PgpUtil.loadPublicKeys(new ByteArrayInputStream(this.key));
		// Searched across every ring of the data; an id found in none throws PGPException with the
		// id in hex.
		final PGPPublicKey publicKey = keyRings.getPublicKey(this.keyId);
		if (publicKey == null) {
			throw new PGPException("Key " + Long.toHexString(this.keyId) + " not found.");
		}
		final List<String> userIds = new ArrayList<>();
		// User ids come from the master key of the ring holding the chosen key, so a subkey is
		// shown with its ring's user ids.
		keyRings.getPublicKeyRing(this.keyId).getPublicKey().getUserIDs().forEachRemaining(userIds::add);
		// Long.toHexString drops leading zeros, so id 0x0A1B shows as "A1B".
		add("keyId", Long.toHexString(this.keyId).toUpperCase());
		add("fingerprint", Hex.toHexString(publicKey.getFingerprint()).toUpperCase());
		add("userIds", String.join(", ", userIds));
		add("algorithm", algorithm(publicKey.getAlgorithm()) + " " + publicKey.getBitStrength());
		add("created", format(publicKey.getCreationTime()));
		// Valid seconds of 0 means no expiry; otherwise the end is creation plus seconds times
		// 1000, e.g. 86400 seconds adds one day.
		add("expires", publicKey.getValidSeconds() == 0 ? this.i18n.getText("snotify-key-info.never")
				: format(new Date(publicKey.getCreationTime().getTime() + publicKey.getValidSeconds() * 1000)));
		return build(style, EProperty.EMAIL_PGP_TIME_STAMP, EProperty.EMAIL_PGP_KEY_SOURCE);
	}

	private static String algorithm(final int algorithm) {
		switch (algorithm) {
		case PublicKeyAlgorithmTags.RSA_GENERAL:
		case PublicKeyAlgorithmTags.RSA_ENCRYPT:
			return "RSA";
		case PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT:
			return "ElGamal";
		case PublicKeyAlgorithmTags.ECDH:
			return "ECDH";
		default:
			// Any other algorithm tag shows as '#' followed by its number.
			return "#" + algorithm;
		}
	}
}

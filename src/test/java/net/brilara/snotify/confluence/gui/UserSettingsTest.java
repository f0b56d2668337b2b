/*
 * Tests the user settings pages where alice uploads, replaces and deletes her own S/MIME
 * certificate and PGP public key, using keys from Keys and the multipart upload of TestHost.
 * TWEAKS enables both overwrite tweaks, and the second test shows that uploads need them as well
 * as a writable host. Another test fixes the order in which the certificate checks report:
 * validity dates, then address, then key usage. The last test runs without a host and checks that
 * the PGP key chosen for an address is the newest encryption subkey of the matching ring.
 */
package net.brilara.snotify.confluence.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import net.brilara.cryptography.key.pgp.PgpEncryptionKey;
import net.brilara.cryptography.util.PgpUtil;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.junit.jupiter.api.Test;

class UserSettingsTest {
	private static final String INPUT = "/users/snotify-user-settings.action";
	private static final String SMIME = "/users/snotify-user-settings-smime.action";
	private static final String PGP = "/users/snotify-user-settings-pgp.action";
	/**
	 * Settings text that enables both upload tweaks; without it the page shows no upload form.
	 */
	private static final String TWEAKS = "tweak.allowSmimeCertificateOverwrite=true\ntweak.allowPgpPublicKeyOverwrite=true\n";
	private static final String ALICE = "alice@example.com";

	/**
	 * ASCII-armors the ring. Closing the armored stream writes the armor footer, so the bytes are
	 * taken only after the try block.
	 */
	private static byte[] armored(final PGPPublicKeyRing ring) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ArmoredOutputStream armor = new ArmoredOutputStream(out)) {
			ring.encode(armor);
		}
		return out.toByteArray();
	}

	@Test
	void userUploadsReplacesAndDeletesOwnKeys() throws Exception {
		// One pair backs every certificate in this test, so only address, dates and usage differ
		// between them.
		final KeyPair keys = Keys.rsa();
		try (TestHost host = new TestHost(TWEAKS)) {
			String page = host.upload("alice", SMIME, Keys.cert(keys, ALICE).getEncoded());
			assertTrue(page.contains("Your settings were saved.") && page.contains("CN=" + ALICE));
			assertTrue(host.get("alice", INPUT).contains("CN=" + ALICE));
			// The same key issued for bob's address is refused, and the message names that
			// address.
			assertTrue(host.upload("alice", SMIME, Keys.cert(keys, "bob@example.com").getEncoded())
					.matches("(?s).*not for your e-mail address.*bob@example.com.*"));
			// Valid from ten days ago until yesterday, so the certificate is expired.
			assertTrue(host.upload("alice", SMIME, Keys.cert(keys, ALICE, -10, -1, KeyUsage.keyEncipherment)
					.getEncoded()).contains("The certificate has expired."));
			assertTrue(host.upload("alice", SMIME, "garbage".getBytes()).contains("no valid S/MIME certificate"));
			// An empty file counts as no file chosen.
			assertTrue(host.upload("alice", SMIME, new byte[0]).contains("Please choose a file to upload."));
			// The failed uploads left the first certificate in place.
			assertTrue(host.get("alice", INPUT).contains("CN=" + ALICE));
			// No file plus a field named Delete removes the stored certificate.
			assertTrue(host.upload("alice", SMIME, null, "Delete").contains("No S/MIME certificate is stored."));

			final PGPPublicKeyRing ring = Keys.pgp("Alice <" + ALICE + ">", "pw").generatePublicKeyRing();
			page = host.upload("alice", PGP, armored(ring));
			// The iterator yields the master first. The second key is the subkey, and the page
			// must show its key ID in upper-case hex.
			final Iterator<PGPPublicKey> ringKeys = ring.getPublicKeys();
			ringKeys.next();
			assertTrue(page.contains(Long.toHexString(ringKeys.next().getKeyID()).toUpperCase()));
			// The user id appears HTML-escaped in the page.
			assertTrue(page.contains("Alice &lt;" + ALICE + "&gt;"));
			// A ring whose user id is bob's address holds no key for alice.
			assertTrue(host.upload("alice", PGP, armored(Keys.pgp("bob@example.com", "pw").generatePublicKeyRing()))
					.contains("no valid PGP encryption key for your e-mail address"));
			assertTrue(host.upload("alice", PGP, "garbage".getBytes()).contains("no valid PGP public key"));
			// The PGP key survived the failed uploads, while the certificate deleted earlier is
			// gone.
			assertTrue(host.settings().containsKey("user.alice#emailPgpKey"));
			assertFalse(host.settings().containsKey("user.alice#emailSmimeCert"));
		}
	}

	@Test
	void uploadNeedsTweaksAndWritableConfluence() throws Exception {
		final byte[] cert = Keys.cert(Keys.rsa(), ALICE).getEncoded();
		// Two configurations: no tweaks at all, and tweaks with readOnly=true. Each must show no
		// upload form and store nothing.
		for (final String[] config : new String[][] { { "" }, { TWEAKS, "readOnly=true" } }) {
			// Array elements after the first become the host's config overrides.
			try (TestHost host = new TestHost(config[0], Arrays.copyOfRange(config, 1, config.length))) {
				assertFalse(host.get("alice", INPUT).contains("multipart/form-data"));
				assertFalse(host.upload("alice", SMIME, cert).contains("Your settings were saved."));
				assertFalse(host.settings().containsKey("user.alice#emailSmimeCert"));
			}
		}
	}

	@Test
	void certificateChecksRunInOrder() throws Exception {
		final KeyPair keys = Keys.rsa();
		try (TestHost host = new TestHost(TWEAKS)) {
			// Each certificate here fails more than one check, so the message shows which check
			// runs first. This one is expired and issued for bob, and the expiry is what gets
			// reported.
			assertTrue(host.upload("alice", SMIME, Keys.cert(keys, "bob@example.com", -10, -1, KeyUsage.keyEncipherment)
					.getEncoded()).contains("The certificate has expired."));
			// Valid from tomorrow, issued for the wrong address and without keyEncipherment: "not
			// yet valid" is reported.
			assertTrue(host.upload("alice", SMIME, Keys.cert(keys, "bob@example.com", 1, 10, KeyUsage.digitalSignature)
					.getEncoded()).contains("The certificate is not yet valid."));
			// Dates are valid but the address carries an x prefix, so the address check is what
			// fails.
			assertTrue(host.upload("alice", SMIME, Keys.cert(keys, "x" + ALICE, -1, 10, KeyUsage.digitalSignature)
					.getEncoded()).contains("not for your e-mail address"));
			// The upper-case address passes the address check, so the match ignores case, and the
			// missing keyEncipherment bit is what gets reported.
			assertTrue(host.upload("alice", SMIME, Keys.cert(keys, ALICE.toUpperCase(), -1, 10, KeyUsage.digitalSignature)
					.getEncoded()).contains("cannot be used for encryption"));
			assertFalse(host.settings().containsKey("user.alice#emailSmimeCert"));
		}
	}

	@Test
	void pgpKeyOfTheAddressIsItsNewestEncryptionKey() throws Exception {
		final PGPKeyRingGenerator alice = Keys.pgp("Alice <" + ALICE + ">", "pw");
		// Dated now, so newer than the generator's subkey, which is dated one day back.
		final JcaPGPKeyPair newest = new JcaPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, Keys.rsa(), new Date());
		alice.addSubKey(newest);
		final ByteArrayOutputStream rings = new ByteArrayOutputStream();
		Keys.pgp("bob@example.com", "pw").generatePublicKeyRing().encode(rings);
		// Bob's ring is written first and alice's second into one stream, so getKeysForEmail has
		// to pick out alice's ring.
		alice.generatePublicKeyRing().encode(rings);
		final PGPPublicKeyRing ring = PgpUtil.getKeysForEmail(
				PgpUtil.loadPublicKeys(new ByteArrayInputStream(rings.toByteArray())), ALICE);
		// The chosen encryption key must be the subkey dated now, not the older subkey or the
		// master.
		assertEquals(newest.getKeyID(), new PgpEncryptionKey(ring, ALICE).getKey().getKeyID());
		// The ring holds only alice's user id, so it has no valid key for bob's address.
		assertFalse(new PgpEncryptionKey(ring, "bob@example.com").isValid());
	}
}

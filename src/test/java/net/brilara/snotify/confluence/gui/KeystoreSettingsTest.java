/*
 * Drives the admin page for private keystores over HTTP against a TestHost, using real PKCS12 and
 * PGP secret ring files from Keys. The first test runs update, verify and clear cache as admin,
 * checks what reaches the settings file, and then checks that user bob is refused. The second
 * checks that verification names each failure: wrong passwords, a key missing for the sender,
 * unreadable files, and a warning when no sender address is set.
 */
package net.brilara.snotify.confluence.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class KeystoreSettingsTest {
	/**
	 * INPUT renders the page; SUBMIT handles the buttons, each sent as a field whose name and
	 * value are equal, such as Update=Update.
	 */
	private static final String INPUT = "/admin/snotify/snotify-private-keystores.action";
	private static final String SUBMIT = "/admin/snotify/snotify-private-keystores-submit.action";
	/**
	 * Keys made for this address must be found, and a keystore for the same address with an x
	 * prefix must not.
	 */
	private static final String SENDER = "confluence@example.com";

	/**
	 * Writes the encoded secret ring, with master and subkey encrypted under the password, to a
	 * new temp file.
	 */
	private static Path pgpRing(final String userId, final String password) throws Exception {
		return Files.write(Files.createTempFile("secring", ".gpg"), Keys.pgp(userId, password).generateSecretKeyRing().getEncoded());
	}

	@Test
	void adminUpdatesVerifiesAndClearsCache() throws Exception {
		final Path smime = Keys.pkcs12(SENDER, "smime-secret");
		final Path pgp = pgpRing("Confluence <" + SENDER + ">", "pgp-secret");
		try (TestHost host = new TestHost("")) {
			String page = host.post("admin", SUBMIT, "Update=Update", "activeTab=PGP", "smimePrivateKeystoreLocation=" + smime,
					"smimePrivateKeystorePassword=smime-secret", "pgpPrivateKeystoreLocation=" + pgp, "pgpPrivateKeyPassword=pgp-secret");
			// The saved page must keep the PGP tab selected, echoed from the activeTab field.
			assertTrue(page.contains("id=\"updated\"") && page.contains("name=\"activeTab\" value=\"PGP\""));
			// No attribute value may end in secret, so neither password is echoed back into the
			// form.
			assertFalse(page.contains("secret\""));
			assertEquals("pgp-secret", host.settings().getProperty("privatePgpKeyPassword"));
			assertEquals(pgp.toString(), host.settings().getProperty("privatePgpKeystoreLocation"));

			// Verify is sent without passwords and still finds both keys, so the check relies on
			// the passwords stored by the update.
			page = host.post("admin", SUBMIT, "Verify settings=Verify settings", "smimePrivateKeystoreLocation=" + smime,
					"pgpPrivateKeystoreLocation=" + pgp);
			assertTrue(page.contains("S/MIME key found") && page.contains("PGP key found"));
			assertFalse(page.contains("aui-message-error"));

			final long before = Long.parseLong(host.settings().getProperty("expireKeysPrivateTimestamp"));
			// The 5 ms pause lets the clock move, so the new timestamp can be strictly greater
			// than the old one.
			Thread.sleep(5);
			assertTrue(host.post("admin", SUBMIT, "Clear Cache=Clear Cache").contains("id=\"expired\""));
			assertTrue(Long.parseLong(host.settings().getProperty("expireKeysPrivateTimestamp")) > before);

			// A non-admin gets the bare error result on both the page and the submit.
			assertEquals("error", host.get("bob", INPUT));
			assertEquals("error", host.post("bob", SUBMIT, "Clear Cache=Clear Cache"));
		}
		// A new host with PGP preferred opens on the PGP tab without any activeTab field being
		// sent.
		try (TestHost host = new TestHost("encryptionTypePriority=PGP_PREFERRED\n")) {
			assertTrue(host.get("admin", INPUT).contains("name=\"activeTab\" value=\"PGP\""));
		}
	}

	@Test
	void verificationReportsEachFailure() throws Exception {
		final Path other = Keys.pkcs12("x" + SENDER, "secret");
		final Path pgp = pgpRing(SENDER, "secret");
		try (TestHost host = new TestHost("")) {
			// The S/MIME store here is made for the sender, so only the wrong passwords can fail,
			// and each store must report its own error.
			final String page = host.post("admin", SUBMIT, "Verify settings=Verify settings",
					"smimePrivateKeystoreLocation=" + Keys.pkcs12(SENDER, "secret"), "smimePrivateKeystorePassword=wrong",
					"pgpPrivateKeystoreLocation=" + pgp, "pgpPrivateKeyPassword=wrong");
			assertTrue(page.contains("S/MIME key store password wrong") && page.contains("PGP key store password wrong"));
			assertTrue(host.post("admin", SUBMIT, "Verify settings=Verify settings", "smimePrivateKeystoreLocation=" + other,
					"smimePrivateKeystorePassword=secret").contains("S/MIME key not found"));
			// Appending .missing gives paths with no file behind them. The regex requires the
			// S/MIME message before the PGP message, and (?s) lets .* span line breaks.
			assertTrue(host.post("admin", SUBMIT, "Verify settings=Verify settings", "smimePrivateKeystoreLocation=" + other
					+ ".missing", "pgpPrivateKeystoreLocation=" + other + ".missing")
					.matches("(?s).*S/MIME key store not readable.*PGP key store not readable.*"));
		}
		// An empty smtpDefaultFrom leaves no sender address, so the PGP store is only warned about
		// as not checked, not reported as an error.
		try (TestHost host = new TestHost("", "smtpDefaultFrom=")) {
			assertTrue(host.post("admin", SUBMIT, "Verify settings=Verify settings", "pgpPrivateKeystoreLocation=" + pgp)
					.contains("aui-message-warning\"><p class=\"title\"><strong>PGP key store not checked"));
		}
	}
}

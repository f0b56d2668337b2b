/*
 * Tests the admin tweak pages and the support file download. The first test checks the order of
 * the tweak table and the errors for an unknown key or a blank value. It also checks that the
 * liteMode tweak turns the upload form on alice's settings page on and off, and that alice may not
 * use the admin pages. The second test checks the download's headers and that a stored password
 * value is left out.
 */
package net.brilara.snotify.confluence.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TweakTest {
	/**
	 * Base path: the suffixes -add.action, -update.action, -delete.action and .action are
	 * appended, and the support URL is made by replacing tweaks in it.
	 */
	private static final String TWEAKS = "/admin/snotify/snotify-tweaks";
	/**
	 * Appears only when the user settings page shows an upload form.
	 */
	private static final String UPLOAD_FORM = "multipart/form-data";

	@Test
	void adminAddsUpdatesAndDeletesTweaks() throws Exception {
		try (TestHost host = new TestHost("")) {
			assertTrue(host.post("admin", TWEAKS + "-add.action", "key=liteMode", "value=true").contains("<td>liteMode</td>"));
			assertTrue(host.get("alice", "/users/snotify-user-settings.action").contains(UPLOAD_FORM));
			final String both = host.post("admin", TWEAKS + "-add.action", "key=devMode", "value=true");
			// The newly added devMode must be listed before liteMode.
			assertTrue(both.indexOf("<td>devMode</td>") < both.indexOf("<td>liteMode</td>"));
			assertTrue(host.post("admin", TWEAKS + "-update.action", "key=devMode", "value=false")
					.contains("name=\"key\" value=\"devMode\"><input type=\"text\" name=\"value\" value=\"false\">"));

			final String unknown = host.post("admin", TWEAKS + "-add.action", "key=noSuchTweak", "value=on");
			assertTrue(unknown.contains("noSuchTweak is no tweak of S/Notify.")
					&& unknown.contains("value=\"noSuchTweak\"> = <input type=\"text\" name=\"value\" value=\"on\">"));
			// A value of a single space counts as missing.
			assertTrue(host.post("admin", TWEAKS + "-add.action", "key=liteMode", "value= ").contains("Key or value missing"));

			final String deleted = host.post("admin", TWEAKS + "-delete.action", "key=liteMode");
			// Fails if liteMode is still listed or if devMode is gone.
			assertFalse(deleted.contains("<td>liteMode</td>") || !deleted.contains("<td>devMode</td>"));
			// Tweaks are stored under keys with a tweak. prefix.
			assertFalse(host.settings().containsKey("tweak.liteMode"));
			assertFalse(host.get("alice", "/users/snotify-user-settings.action").contains(UPLOAD_FORM));
			assertEquals("error", host.post("alice", TWEAKS + "-add.action", "key=liteMode", "value=true"));
			assertEquals("error", host.get("alice", TWEAKS + ".action"));
		}
	}

	@Test
	void supportFileDownload() throws Exception {
		try (TestHost host = new TestHost("privatePgpKeyPassword=top-secret\nsigningEnabled=true\n")) {
			// Replacing tweaks gives /admin/snotify/snotify-support.action; send is called
			// directly so the headers can be read.
			final HttpResponse<String> response = host.send("admin", TWEAKS.replace("tweaks", "support.action"),
					HttpRequest.newBuilder());
			assertEquals("attachment; filename=\"snotify-support.txt\"",
					response.headers().firstValue("Content-Disposition").orElse(null));
			// Content-Length must equal the body's UTF-8 byte count; the -1 makes the test fail if
			// the header is absent.
			assertEquals(response.body().getBytes(StandardCharsets.UTF_8).length,
					response.headers().firstValueAsLong("Content-Length").orElse(-1));
			assertTrue(response.body().contains("no licence") && response.body().contains("Platform: Confluence 8.5.0"));
			// The password key is listed, but its stored value must not appear.
			assertTrue(response.body().contains("signingEnabled: true") && response.body().contains("privatePgpKeyPassword: "));
			assertFalse(response.body().contains("top-secret"));
			assertEquals("error", host.get("alice", "/admin/snotify/snotify-support.action"));
		}
	}
}

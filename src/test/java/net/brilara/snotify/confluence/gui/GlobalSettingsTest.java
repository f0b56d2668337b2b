/*
 * Tests the global settings form: an admin loads the input page, posts to the submit action, and
 * checks both the rendered page and the stored properties. It covers checkbox and enum parsing,
 * removal of an emptied text field, a GET request to the submit action, and refusal for a
 * non-admin.
 */
package net.brilara.snotify.confluence.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpRequest;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class GlobalSettingsTest {
	private static final String INPUT = "/admin/snotify/snotify-global-settings.action";
	private static final String SUBMIT = "/admin/snotify/snotify-global-settings-submit.action";

	@Test
	void adminViewsAndSavesSettings() throws Exception {
		try (TestHost host = new TestHost("")) {
			// With empty settings, SMIME_PREFERRED is the selected default.
			assertTrue(host.get("admin", INPUT).contains("<option value=\"SMIME_PREFERRED\" selected=\"selected\">"));
			assertTrue(host.post("admin", SUBMIT, "encryptionTypePriority=PGP_ONLY", "encryptionFailure=SEND_NOTICE",
					"signingEnabled=true", "subjectReplacement=true", "whitelistUserGroup=confluence-users").contains("id=\"updated\""));
			final String page = host.get("admin", INPUT);
			assertTrue(page.contains("<option value=\"PGP_ONLY\" selected=\"selected\">"));
			assertTrue(page.contains("<option value=\"confluence-users\" selected=\"selected\">"));
			// Splitting on the marker gives one piece more than its count, so exactly two boxes
			// are checked.
			assertEquals(2, page.split("checked=\"checked\"").length - 1);
			assertTrue(page.contains("name=\"signingEnabled\" value=\"true\" checked")
					&& page.contains("name=\"subjectReplacement\" value=\"true\" checked"));
			final Properties settings = host.settings();
			// The report link box was not posted, so it is saved as false.
			assertEquals("false", settings.getProperty("reportMessageShowLink"));

			host.post("admin", SUBMIT, "encryptionTypePriority=PGP_ONLY", "whitelistUserGroup=");
			// An emptied text field removes the key.
			assertFalse(host.settings().containsKey("whitelistUserGroup"));
			// A GET, the builder's default method, with the values in the query string changes
			// nothing.
			host.send("admin", SUBMIT + "?encryptionTypePriority=SMIME_ONLY&whitelistUserGroup=x", HttpRequest.newBuilder());
			assertEquals("PGP_ONLY", host.settings().getProperty("encryptionTypePriority"));
			assertFalse(host.settings().containsKey("whitelistUserGroup"));

			// A non-admin gets error on both pages, and the stored value stays.
			assertEquals("error", host.get("alice", INPUT));
			assertEquals("error", host.post("alice", SUBMIT, "encryptionTypePriority=SMIME_ONLY"));
			assertEquals("PGP_ONLY", host.settings().getProperty("encryptionTypePriority"));
		}
	}

	@Test
	void unknownEnumNameKeepsStoredValueAndAbsentCheckboxIsOff() throws Exception {
		try (TestHost host = new TestHost("encryptionTypePriority=PGP_PREFERRED\nencryptionFailureBehavior=SEND_UNENCRYPTED\n")) {
			// PGP is not a constant name, so the stored value stays; the failure field is not
			// posted and keeps its stored value too.
			host.post("admin", SUBMIT, "encryptionTypePriority=PGP", "reportShowsLink=on");
			final Properties settings = host.settings();
			assertEquals("PGP_PREFERRED", settings.getProperty("encryptionTypePriority"));
			assertEquals("SEND_UNENCRYPTED", settings.getProperty("encryptionFailureBehavior"));
			// Any posted value, here on, checks the box; the absent project-state box is saved as
			// false.
			assertEquals("true", settings.getProperty("reportMessageShowLink"));
			assertEquals("false", settings.getProperty("noProjectEncryptionState"));
		}
	}
}

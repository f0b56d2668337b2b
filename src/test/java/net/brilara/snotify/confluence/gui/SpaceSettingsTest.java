/*
 * Tests the per-space encryption setting, which is stored as A#projectEnableEncryption in the
 * settings file. The first test has alice switch encryption on and off for space A. It then checks
 * that a GET to submit, a request from bob, or an unknown space key changes nothing, and that the
 * refused requests return notpermitted. The second test checks that a space without its own value
 * shows the configured default.
 */
package net.brilara.snotify.confluence.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SpaceSettingsTest {
	/**
	 * The space key is appended as the key query parameter, for example INPUT + "A".
	 */
	private static final String INPUT = "/spaces/snotify-space-settings.action?key=";
	private static final String SUBMIT = "/spaces/snotify-space-settings-submit.action?key=";
	/**
	 * Marker of a checked encryption checkbox in the rendered form.
	 */
	private static final String CHECKED = "name=\"encryptionEnabled\" value=\"true\" checked";

	@Test
	void spaceAdminTurnsEncryptionOnAndOff() throws Exception {
		try (TestHost host = new TestHost("")) {
			assertFalse(host.get("alice", INPUT + "A").contains(CHECKED));
			final String saved = host.post("alice", SUBMIT + "A", "encryptionEnabled=true");
			assertTrue(saved.contains("id=\"updated\"") && saved.contains(CHECKED));
			assertTrue(host.get("alice", INPUT + "A").contains(CHECKED));
			// Bob sees space B unchecked, so alice's change stays with space A.
			assertFalse(host.get("bob", INPUT + "B").contains(CHECKED));
			// Posting without the field stands for an unchecked box, which stores false.
			assertFalse(host.post("alice", SUBMIT + "A").contains(CHECKED));
			assertEquals("false", host.settings().getProperty("A#projectEnableEncryption"));

			// A submit by GET with the field in the query must leave the stored false unchanged.
			host.get("alice", SUBMIT + "A&encryptionEnabled=true");
			assertEquals("false", host.settings().getProperty("A#projectEnableEncryption"));
			assertEquals("notpermitted", host.get("bob", INPUT + "A"));
			assertEquals("notpermitted", host.post("bob", SUBMIT + "A", "encryptionEnabled=true"));
			// Unknown space X is refused even for alice.
			assertEquals("notpermitted", host.get("alice", INPUT + "X"));
			assertEquals("false", host.settings().getProperty("A#projectEnableEncryption"));
		}
	}

	@Test
	void spaceWithoutOwnValueFollowsDefault() throws Exception {
		// The default is on, but A has its own false; B has no value of its own and so shows the
		// default.
		try (TestHost host = new TestHost("defaultProjectEncryptionState=true\nA#projectEnableEncryption=false\n")) {
			assertFalse(host.get("alice", INPUT + "A").contains(CHECKED));
			assertTrue(host.get("bob", INPUT + "B").contains(CHECKED));
		}
	}
}

/*
 * Checks the property classes against a TestHost's settings file. Values written through one
 * SnotifyAppProperties or SnotifySpaceProperties instance must be read back through new instances,
 * space values must stay separate per space key, and long strings must round-trip. The version
 * test needs no host; it checks that NormalizedVersion treats 4.1 and 4.1.0 as equal and orders
 * versions part by part.
 */
package net.brilara.snotify.confluence.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.brilara.cryptography.version.NormalizedVersion;
import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.confluence.common.SnotifyAppProperties;
import net.brilara.snotify.confluence.common.SnotifySpaceProperties;

import org.junit.jupiter.api.Test;

class PropertiesTest {

	@Test
	void storeKeepsValuesAcrossInstancesAndPerSpace() throws Exception {
		// No request is sent; the open host backs the property classes, as the last check against
		// its settings file shows.
		try (TestHost host = new TestHost("")) {
			new SnotifyAppProperties().setString(EProperty.WHITELIST_USER_GROUP, "auditors");
			// The bytes include 0 and -1 to cover zero and negative values; the read-back check
			// looks at index 2, the 42.
			new SnotifyAppProperties().setBytes(EProperty.EMAIL_SMIME_CERT, new byte[] { 0, -1, 42 });
			assertEquals("auditors", new SnotifyAppProperties().getString(EProperty.WHITELIST_USER_GROUP));
			assertEquals(42, new SnotifyAppProperties().getBytes(EProperty.EMAIL_SMIME_CERT)[2]);
			new SnotifySpaceProperties().setBoolean(EProperty.PROJECT_ENABLE_ENCRYPTION, true, "A");
			assertTrue(new SnotifySpaceProperties().getBoolean(EProperty.PROJECT_ENABLE_ENCRYPTION, false, "A"));
			// Space B has no stored value, so the default false passed in comes back.
			assertFalse(new SnotifySpaceProperties().getBoolean(EProperty.PROJECT_ENABLE_ENCRYPTION, false, "B"));
			// WHITELIST_USER_GROUP is stored under the key whitelistUserGroup.
			assertEquals("auditors", host.settings().getProperty("whitelistUserGroup"));
		}
	}

	@Test
	void unlimitedStringRoundTrip() throws Exception {
		try (TestHost host = new TestHost("")) {
			final SnotifyAppProperties props = new SnotifyAppProperties();
			// 80 copies of an 8-character string give a 640-character value.
			final String longValue = "devMode;".repeat(80);
			props.setUnlimitedString(EProperty.TWEAK_OVERVIEW, longValue);
			assertEquals(longValue, new SnotifyAppProperties().getUnlimitedString(EProperty.TWEAK_OVERVIEW));
			props.setUnlimitedString(EProperty.TWEAK_OVERVIEW, "liteMode");
			assertEquals("liteMode", props.getUnlimitedString(EProperty.TWEAK_OVERVIEW));
			// After null is set, the getter must return null.
			props.setUnlimitedString(EProperty.TWEAK_OVERVIEW, null);
			assertNull(props.getUnlimitedString(EProperty.TWEAK_OVERVIEW));
		}
	}

	@Test
	void versionsCompareByTheirNumbers() {
		assertEquals(new NormalizedVersion("4.1"), new NormalizedVersion("4.1.0"));
		assertTrue(new NormalizedVersion("3.4.2").compareTo(new NormalizedVersion("4.0.0")) < 0);
		// The second part, 1 against 0, decides the order before the -SNAPSHOT suffix matters.
		assertTrue(new NormalizedVersion("4.1.0-SNAPSHOT").compareTo(new NormalizedVersion("4.0.10")) > 0);
	}
}

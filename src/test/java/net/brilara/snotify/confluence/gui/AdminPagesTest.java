/*
 * Tests the Confluence admin pages and what enabling the plugin stores, each against a TestHost
 * created with initial settings text and closed by try-with-resources. Page checks fetch HTML as a
 * user and look for fragments, while settings checks read the stored properties back. The update
 * test subclasses SnotifyAtlassianUpdateManager with its own steps, and the version test calls
 * IAdminTemplate's default method through a dynamic proxy.
 */
package net.brilara.snotify.confluence.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.update.SnotifyAtlassianUpdateManager;
import net.brilara.snotify.atlassian.gui.templates.IAdminTemplate;
import net.brilara.snotify.confluence.common.SnotifyAppProperties;

import org.junit.jupiter.api.Test;

class AdminPagesTest {
	private static final String OVERVIEW = "/admin/snotify/snotify-admin.action";

	@Test
	void guideIsForSystemAdminsOnly() throws Exception {
		try (TestHost host = new TestHost("")) {
			assertTrue(host.get("admin", "/admin/snotify/snotify-installation-guide.action").contains("installation guide"));
			// A non-admin gets the notpermitted result instead of the guide page.
			assertEquals("notpermitted", host.get("alice", "/admin/snotify/snotify-installation-guide.action"));
		}
	}

	@Test
	void enableRecordsGuiAndMailerVersion() throws Exception {
		try (TestHost host = new TestHost("")) {
			final Properties settings = host.settings();
			// Starting from empty settings, enabling stores both versions, and they are equal.
			assertEquals(settings.getProperty("guiVersion"), settings.getProperty("mailerVersion"));
			final String page = host.get("admin", OVERVIEW);
			assertTrue(page.contains("<td id=\"guiVersion\">" + settings.getProperty("guiVersion")));
			assertTrue(page.contains("<td id=\"versionMatch\">match<") && page.contains("<td id=\"mailerLib\">present<"));
		}
	}

	@Test
	void enableWithoutMailServerClearsMailerVersion() throws Exception {
		// With smtpDefaultFrom empty, the stored mailerVersion is removed, so the page reports the
		// library as not present and the versions as not matching.
		try (TestHost host = new TestHost("mailerVersion=4.0.0\n", "smtpDefaultFrom=")) {
			assertFalse(host.settings().containsKey("mailerVersion"));
			final String page = host.get("admin", OVERVIEW);
			assertTrue(page.contains("<td id=\"mailerLib\">not present<") && page.contains(">do not match<"));
		}
	}

	@Test
	void enableRunsUpdateStepsOfNewerVersions() throws Exception {
		// Starting from 3.0.0 runs the newer steps: PGP becomes PGP_PREFERRED, the old project
		// state is carried to noProjectEncryptionState, and two new defaults appear.
		try (TestHost host = new TestHost("guiVersion=3.0.0\nencryptionTypePriority=PGP\ndefaultProjectEncryptionState=true\n")) {
			final Properties settings = host.settings();
			assertEquals(settings.getProperty("mailerVersion"), settings.getProperty("guiVersion"));
			assertEquals("PGP_PREFERRED", settings.getProperty("encryptionTypePriority"));
			assertEquals("true", settings.getProperty("noProjectEncryptionState"));
			assertEquals("false", settings.getProperty("signingSmimeOpaque"));
			assertEquals("JKS", settings.getProperty("publicSmimeKeystoreType"));
		}
		// Already at 4.1.0, no step runs, so the old value PGP stays and signingSmimeOpaque
		// remains absent.
		try (TestHost host = new TestHost("guiVersion=4.1.0\nencryptionTypePriority=PGP\n")) {
			assertEquals("PGP", host.settings().getProperty("encryptionTypePriority"));
			assertFalse(host.settings().containsKey("signingSmimeOpaque"));
		}
	}

	@Test
	void updateStepsRunOldestFirstAndOnlyNewerThanStored() throws Exception {
		try (TestHost host = new TestHost("")) {
			// The stored 3.1 equals step 3.1.0, which is not newer and is skipped; both 3.4.2
			// steps run in add order, then 4.0.0.
			new SnotifyAppProperties().setString(EProperty.GUI_VERSION, "3.1");
			final List<String> ran = new ArrayList<>();
			final SnotifyAtlassianUpdateManager manager = new SnotifyAtlassianUpdateManager(new SnotifyAppProperties()) {
				@Override
				protected void initialize() {
					add("4.0.0", () -> ran.add("4.0.0"));
					add("3.1.0", () -> ran.add("3.1.0"));
					add("3.4.2", () -> ran.add("3.4.2 a"));
					add("3.4.2", () -> ran.add("3.4.2 b"));
				}
			};
			manager.update();
			assertEquals(List.of("3.4.2 a", "3.4.2 b", "4.0.0"), ran);
			// With no stored version nothing runs, so the list stays at three entries.
			new SnotifyAppProperties().setString(EProperty.GUI_VERSION, null);
			manager.update();
			assertEquals(3, ran.size());
		}
	}

	@Test
	void versionsMatchOnMajorAndMinor() {
		assertTrue(template("4.1.0", "4.1.3").isVersionMatch());
		// The regex keeps major.minor: 4.1.3 and 4.1.0 both become 4.1, and 4.1 stays 4.1, so both
		// pairs compare equal.
		assertTrue(template("4.1", "4.1.0").isVersionMatch());
		assertFalse(template("4.1.0", "4.2.0").isVersionMatch());
		assertFalse(template("4.1.0", null).isVersionMatch());
	}

	private static IAdminTemplate template(final String gui, final String mailer) {
		// Default methods run for real; getGuiVersion answers gui and every other method answers
		// mailer, which is enough because isVersionMatch only calls the two getters.
		final InvocationHandler handler = (proxy, method, args) -> method.isDefault()
				? InvocationHandler.invokeDefault(proxy, method, args)
				: method.getName().equals("getGuiVersion") ? gui : mailer;
		return (IAdminTemplate) Proxy.newProxyInstance(IAdminTemplate.class.getClassLoader(),
				new Class<?>[] { IAdminTemplate.class }, handler);
	}
}

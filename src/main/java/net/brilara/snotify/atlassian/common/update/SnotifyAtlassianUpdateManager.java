/*
 * Runs the update steps of every version newer than the stored GUI_VERSION, oldest version first and
 * each version's steps in the order added, so an upgraded installation keeps behaving as before. A
 * fresh installation (no GUI_VERSION stored) runs none.
 */
package net.brilara.snotify.atlassian.common.update;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.brilara.cryptography.version.NormalizedVersion;
import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.properties.ISnotifyAppProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnotifyAtlassianUpdateManager {
	private static final Logger log = LoggerFactory.getLogger(SnotifyAtlassianUpdateManager.class);

	private final ISnotifyAppProperties appProps;
	private final Map<NormalizedVersion, List<Runnable>> steps = new TreeMap<>();

	public SnotifyAtlassianUpdateManager(final ISnotifyAppProperties appProps) {
		this.appProps = appProps;
	}

	/** Registers the update steps through add; this class has no steps of its own. */
	protected void initialize() {
	}

	protected void add(final String version, final Runnable step) {
		this.steps.computeIfAbsent(new NormalizedVersion(version), v -> new ArrayList<>()).add(step);
	}

	public void update() {
		final String storedVersion = this.appProps.getString(EProperty.GUI_VERSION);
		if (storedVersion == null) {
			log.info("New installation, no update steps to run.");
			return;
		}
		this.steps.clear();
		initialize();
		for (final Map.Entry<NormalizedVersion, List<Runnable>> entry : this.steps.entrySet()) {
			if (entry.getKey().compareTo(new NormalizedVersion(storedVersion)) > 0) {
				log.info("Running update steps of version {}.", entry.getKey());
				entry.getValue().forEach(Runnable::run);
			}
		}
	}

	/** Before 3.1.0 the public S/MIME key store was a JKS store; new installations default to PKCS12. */
	protected void updatePublicSmimeKeystoreType() {
		if (!this.appProps.contains(EProperty.PUBLIC_SMIME_KEYSTORE_TYPE)) {
			this.appProps.setString(EProperty.PUBLIC_SMIME_KEYSTORE_TYPE, "JKS");
		}
	}

	/** Before 3.1.0 mails without a project followed the default project encryption state. */
	protected void addNoProjectEncryptionState() {
		if (!this.appProps.contains(EProperty.NO_PROJECT_ENCRYPTION_STATE)) {
			this.appProps.setBoolean(EProperty.NO_PROJECT_ENCRYPTION_STATE,
					this.appProps.getBoolean(EProperty.DEFAULT_PROJECT_ENCRYPTION_STATE));
		}
	}

	/** Before 3.4.2 the tweak overview was a plain string. */
	protected void updateTweakOverview() {
		if (this.appProps.contains(EProperty.TWEAK_OVERVIEW)) {
			final String overview = this.appProps.getString(EProperty.TWEAK_OVERVIEW);
			this.appProps.setString(EProperty.TWEAK_OVERVIEW, null);
			this.appProps.setUnlimitedString(EProperty.TWEAK_OVERVIEW, overview);
		}
	}

	/** Before 4.0.0 S/MIME signatures were detached; new installations default to opaque ones. */
	protected void addOpaqueSignature() {
		if (!this.appProps.contains(EProperty.SIGNING_SMIME_OPAQUE)) {
			this.appProps.setBoolean(EProperty.SIGNING_SMIME_OPAQUE, false);
		}
	}

	/** Before 4.1.0 the priorities were named "SMIME" and "PGP", meaning the preferred type. */
	protected void updateEncryptionTypeNames() {
		final String priority = this.appProps.getString(EProperty.ENCRYPTION_TYPE_PRIORITY);
		if ("SMIME".equals(priority) || "PGP".equals(priority)) {
			this.appProps.setString(EProperty.ENCRYPTION_TYPE_PRIORITY, priority + "_PREFERRED");
		}
	}
}

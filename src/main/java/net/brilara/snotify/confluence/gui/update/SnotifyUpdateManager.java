/*
 * Registers this component's update steps with the base update manager, each tied to a version
 * string, on top of the steps the base class registers itself.
 */
package net.brilara.snotify.confluence.gui.update;

import javax.inject.Inject;

import net.brilara.snotify.atlassian.common.properties.ISnotifyAppProperties;
import net.brilara.snotify.atlassian.common.update.SnotifyAtlassianUpdateManager;

import org.springframework.stereotype.Component;

/**
 * Update manager for the S/Notify GUI Component.
 */
@Component
public class SnotifyUpdateManager extends SnotifyAtlassianUpdateManager {

	/**
	 * Constructor.
	 * 
	 * @param appProps Instance of the application properties.
	 */
	@Inject
	public SnotifyUpdateManager(final ISnotifyAppProperties appProps) {
		super(appProps);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * net.brilara.snotify.atlassian.common.update.SnotifyAtlassianUpdateManager#initialize()
	 */
	@Override
	protected void initialize() {
		// The base class's registrations come first, before the five steps added below, two of
		// which share "3.1.0".
		super.initialize();
		this.add("3.1.0", () -> this.updatePublicSmimeKeystoreType());
		this.add("3.1.0", () -> this.addNoProjectEncryptionState());
		this.add("3.4.2", () -> this.updateTweakOverview());
		this.add("4.0.0", () -> this.addOpaqueSignature());
		this.add("4.1.0", () -> this.updateEncryptionTypeNames());
	}
}

/*
 * Enables and disables the plugin with its Spring context. Enable runs the update steps (they read
 * the GUI_VERSION stored before), stores this build's version as GUI_VERSION, checks the mailer
 * version and creates the cache; disable destroys the cache.
 */
package net.brilara.snotify.atlassian.gui;

import javax.inject.Inject;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.properties.ISnotifyAppProperties;
import net.brilara.snotify.atlassian.common.update.SnotifyAtlassianUpdateManager;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public abstract class APluginListener implements InitializingBean, DisposableBean {
	/** Written at build time with this build's version. */
	private static final String GUI_VERSION_RESOURCE = "META-INF/snotify-gui.properties";

	@Inject
	private ISnotifyAppProperties appProps;
	@Inject
	private SnotifyAtlassianUpdateManager updateManager;

	protected ISnotifyAppProperties getAppProps() {
		return this.appProps;
	}

	@Override
	public void afterPropertiesSet() {
		this.updateManager.update();
		this.appProps.setString(EProperty.GUI_VERSION,
				AtlassianMailerVersion.readVersion(APluginListener.class.getClassLoader(), GUI_VERSION_RESOURCE));
		setMailerVersion();
		createCache();
	}

	@Override
	public void destroy() {
		destroyCache();
	}

	protected abstract void setMailerVersion();

	protected abstract void createCache();

	protected abstract void destroyCache();
}

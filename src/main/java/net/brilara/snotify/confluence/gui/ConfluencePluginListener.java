/*
 * Records which mailer library version goes with the configured outgoing mail server, and leaves
 * cache handling empty. When setMailerVersion runs, it looks up the default SMTP server. Without
 * one, it clears the stored mailer version and logs a warning. Otherwise it gives an
 * AtlassianMailerVersion the server, the app properties, the Confluence base URL and the product
 * information, then calls getVersion.
 */
package net.brilara.snotify.confluence.gui;

import com.atlassian.confluence.setup.settings.GlobalSettingsManager;
import com.atlassian.mail.MailFactory;
import com.atlassian.mail.server.SMTPMailServer;
import com.atlassian.sal.api.component.ComponentLocator;

import javax.inject.Named;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.gui.APluginListener;
import net.brilara.snotify.atlassian.gui.AtlassianMailerVersion;
import net.brilara.snotify.confluence.common.ConfluenceConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Confluence plugin listener, which determines the installed mailer version
 * through the default SMTP mail server.
 */
@Named
public class ConfluencePluginListener extends APluginListener {
  private static final Logger log = LoggerFactory.getLogger(ConfluencePluginListener.class);

  @Override
  protected void setMailerVersion() {
    SMTPMailServer server = MailFactory.getServerManager().getDefaultSMTPMailServer();
    if (server == null) {
      // Writing null clears any version left by an earlier check, so
      // SnotifyAdminSettingsAction.isMailerLibPresent reads the library as absent.
      getAppProps().setString(EProperty.MAILER_VERSION, null);
      log.warn("Cannot check if correct mailer library for S/Notify is installed. Please " +
          "configure an outgoing SMTP mail server, so S/Notify can automatically check if the " +
          "GUI plugin and Mailer library are compatible with each other.");
      return;
    }

    AtlassianMailerVersion mailerVersion = new AtlassianMailerVersion(server, getAppProps());
    // The base URL comes from Confluence's global settings, fetched through ComponentLocator at
    // each call rather than injected.
    mailerVersion.setAtlassianUrl(
        ComponentLocator.getComponent(GlobalSettingsManager.class).getGlobalSettings().getBaseUrl());
    mailerVersion.setProductInfo(ConfluenceConstants.PRODUCT_INFORMATION);
    mailerVersion.getVersion();
  }

  @Override
  protected void createCache() {
    //no cache support
  }

  @Override
  protected void destroyCache() {
    //no cache support
  }

}

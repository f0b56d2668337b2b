/*
 * Base Confluence action behind the S/Notify admin pages; the global settings and installation
 * guide actions extend it. It answers the page templates' status questions from lazily created app
 * properties and i18n objects, checks system-admin rights, and carries a showUpdated flag that
 * subclasses set after saving. The version check compares the stored GUI and mailer versions, with
 * its own equality test in dev mode.
 */
package net.brilara.snotify.confluence.gui.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.mail.MailFactory;
import com.atlassian.sal.api.component.ComponentLocator;

import java.util.Locale;

import net.brilara.cryptography.version.NormalizedVersion;
import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.ISnotifyI18n;
import net.brilara.snotify.atlassian.common.properties.ISnotifyAppProperties;
import net.brilara.snotify.atlassian.gui.templates.IAdminTemplate;
import net.brilara.snotify.atlassian.gui.templates.IUpdatedTemplate;
import net.brilara.snotify.confluence.common.SnotifyAppProperties;
import net.brilara.snotify.confluence.common.SnotifyI18n;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to edit the S/Notify Admin Overview.
 */
public class SnotifyAdminSettingsAction extends ConfluenceActionSupport
    implements IAdminTemplate, IUpdatedTemplate {
  private static final long serialVersionUID = 2369607869573471446L;
  /**
   * Per-instance logger built from getClass(), so subclasses log under their own class name; they
   * reach it through getLog().
   */
  private final Logger log = LoggerFactory.getLogger(getClass());
  private ISnotifyAppProperties appProps;
  private ISnotifyI18n i18n;
  /**
   * False by default; SnotifyGlobalSettingsAction.doSubmit sets it to true after a save.
   */
  private boolean showUpdated;

  protected Logger getLog() {
    return log;
  }

  public boolean hasAdminRights() {
    // permissionManager is inherited from ConfluenceActionSupport; only system administrators
    // pass, not space or regular admins.
    return permissionManager.isSystemAdministrator(getAuthenticatedUser());
  }

  public ISnotifyAppProperties getAppProps() {
    // Created on first use and then reused for the rest of this action instance's life.
    if (appProps == null) {
      appProps = new SnotifyAppProperties();
    }
    return appProps;
  }

  public ISnotifyI18n getSnotifyI18n() {
    if (i18n == null) {
      // The locale is taken from the current user once; the cached i18n object keeps that locale
      // for the rest of this action instance.
      final LocaleManager localeManager = ComponentLocator.getComponent(LocaleManager.class);
      final Locale locale = localeManager.getLocale(getAuthenticatedUser());
      i18n = new SnotifyI18n(getI18n(), locale);
    }
    return i18n;
  }

  @Override
  public String getGetStartedLink() {
    SystemInformationService service = ComponentLocator.getComponent(SystemInformationService.class);
    String baseUrl = service.getConfluenceInfo().getBaseUrl();
    // Builds an absolute link by appending the installation guide action path to the configured
    // base URL.
    return baseUrl + "/admin/snotify/snotify-installation-guide.action";
  }

  @Override
  public boolean isMailerLibPresent() {
    // Presence is inferred only from a stored mailer version; a null value, as
    // ConfluencePluginListener writes when no SMTP server exists, counts as absent.
    return getMailerVersion() != null;
  }

  @Override
  public boolean isVersionMatch() {
    // Outside dev mode the interface's default comparison decides. In dev mode both stored strings
    // are normalized and must be equal.
    if (!getAppProps().getBoolean(EProperty.DEV_MODE)) {
      return IAdminTemplate.super.isVersionMatch();
    }
    NormalizedVersion guiVersion = new NormalizedVersion(getGuiVersion());
    NormalizedVersion mailerVersion = new NormalizedVersion(getMailerVersion());
    return guiVersion.equals(mailerVersion);
  }

  @Override
  public boolean isMailServerPresent() {
    // Checked live on every call, unlike the version values, which come from stored properties.
    return MailFactory.getServerManager().getDefaultSMTPMailServer() != null;
  }

  @Override
  public String getGuiVersion() {
    return getAppProps().getString(EProperty.GUI_VERSION);
  }

  @Override
  public String getMailerVersion() {
    return getAppProps().getString(EProperty.MAILER_VERSION);
  }

  @Override
  public boolean isDisabled() {
    return getAppProps().getBoolean(EProperty.DISABLE_SNOTIFY);
  }

  @Override
  public boolean isFrozen() {
    return getAppProps().getBoolean(EProperty.FREEZE_SNOTIFY);
  }

  public boolean isLiteMode() {
    return getAppProps().getBoolean(EProperty.LITE_MODE);
  }

  @Override
  public boolean isShowUpdated() {
    return showUpdated;
  }

  public void setShowUpdated(boolean showUpdated) {
    this.showUpdated = showUpdated;
  }
}

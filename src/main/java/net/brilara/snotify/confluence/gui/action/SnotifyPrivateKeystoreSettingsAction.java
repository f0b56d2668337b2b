/*
 * Backs an admin-only page that holds the location and password of the S/MIME and PGP private key
 * stores. doInput builds four value handlers once and loads the stored values into them. doSubmit
 * accepts only POST from an admin: it fills the same handlers from the request, remembers the
 * submitted tab and stamps a private-key expiry time, then stores, verifies or flags the cache
 * notice depending on which button parameter is present. Verification checks each store that has a
 * non-blank location against the default SMTP sender address and renders the results as HTML. The
 * tab getters prefer the last submitted tab and otherwise follow the configured encryption type
 * priority.
 */
package net.brilara.snotify.confluence.gui.action;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.mail.server.MailServerManager;
import com.atlassian.mail.server.SMTPMailServer;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.velocity.htmlsafe.HtmlSafe;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.brilara.cryptography.enums.ECryptographyType;
import net.brilara.cryptography.util.SecurityUtil;
import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.ISnotifyI18n;
import net.brilara.snotify.atlassian.common.enums.EEncryptionTypePriority;
import net.brilara.snotify.atlassian.common.properties.ASnotifyAppProperties;
import net.brilara.snotify.atlassian.gui.keysource.verification.VerificationStatus;
import net.brilara.snotify.atlassian.gui.keysource.verification.VerificationStatusDisplay;
import net.brilara.snotify.atlassian.gui.keysource.verification.pgp.PgpPrivateKeyStoreVerification;
import net.brilara.snotify.atlassian.gui.keysource.verification.smime.SmimeKeyStoreVerification;
import net.brilara.snotify.atlassian.gui.templates.handler.IValueHandler;
import net.brilara.snotify.atlassian.gui.templates.handler.IValueHandlerProvider;
import net.brilara.snotify.atlassian.gui.templates.handler.impl.InputHandler;
import net.brilara.snotify.atlassian.gui.templates.handler.impl.PasswordHandler;
import net.brilara.snotify.atlassian.gui.templates.handler.impl.provider.ValueHandlerContainer;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements IValueHandlerProvider so that verifySettings can receive this action as its value
 * source, and so that callers can look handlers up by the ids below.
 */
public class SnotifyPrivateKeystoreSettingsAction extends SnotifyAdminSettingsAction implements IValueHandlerProvider {

  private static final long serialVersionUID = -5096387841643437917L;
  /**
   * These ids name the value handlers and also serve as the keys verifySettings uses to fetch
   * values from them.
   */
  private static final String SMIME_PRIVATE_KEYSTORE_LOCATION_ID = "smimePrivateKeystoreLocation";
  private static final String SMIME_PRIVATE_KEYSTORE_PASSWORD_ID = "smimePrivateKeystorePassword";
  private static final String PGP_PRIVATE_KEYSTORE_LOCATION_ID = "pgpPrivateKeystoreLocation";
  private static final String PGP_PRIVATE_KEY_PASSWORD_ID = "pgpPrivateKeyPassword";

  private static final String ACTIVE_TAB_PARAM = "activeTab";
  /**
   * The button labels are the request parameter names, so only the presence of a parameter selects
   * the action and its value is ignored.
   */
  private static final String VERIFY_BUTTON_PARAM = "Verify settings";
  private static final String CLEAR_CACHE_BUTTON_PARAM = "Clear Cache";
  private static final String SUBMIT_BUTTON_PARAM = "Update";

  /**
   * Stays null until createValueHandlers runs, so getValueHandler relies on doInput or doSubmit
   * having run first.
   */
  private ValueHandlerContainer valueContainer;
  /**
   * Stays null until a verification runs. Once one has run the string can be empty, and
   * isShowLeavingPageWarning uses null versus non-null to tell the two cases apart.
   */
  private String verifyMessage;
  private boolean expireKeys;
  private EEncryptionTypePriority typePriority;
  /**
   * Stays null on a plain input request, which makes the tab getters fall back to the type
   * priority.
   */
  private ECryptographyType lastSubmit;

  private List<String> emails;

  public SnotifyPrivateKeystoreSettingsAction() {
    super();
  }

  public String doInput() {
    if (!hasAdminRights()) {
      final ConfluenceUser user = getAuthenticatedUser();
      getLog().warn("Unauthorized access to view global S/Notify values from user: {}",
          user != null ? user.getFullName() : "<Unknown User>");
      // Returns before any handlers are built, so a non-admin never reads the stored values.
      return ERROR;
    }

    createValueHandlers();
    this.valueContainer.read();
    return INPUT;
  }

  public String doSubmit() {
    final HttpServletRequest request = getCurrentRequest();
    // A non-POST request is answered as a plain view, and doInput performs its own admin check.
    if (!"POST".equals(request.getMethod())) {
      getLog().debug("Access to submit method redirected to input method, as request method wasn't 'POST'. Used method: " + request.getMethod());
      return doInput();
    }
    if (!hasAdminRights()) {
      final ConfluenceUser user = getAuthenticatedUser();
      getLog().warn("Unauthorized access to submit private S/Notify values from user: {}",
          user != null ? user.getFullName() : "<Unknown User>");
      return ERROR;
    }

    createValueHandlers();
    this.valueContainer.receive(request);
    // A missing or unknown tab parameter becomes SMIME through getSelectedTab.
    this.lastSubmit = getSelectedTab(request.getParameter(ACTIVE_TAB_PARAM));
    // Runs on every admin POST, whichever button was pressed, so the private-key expiry timestamp
    // moves forward even on Update or Verify.
    clearCache();

    // When several button parameters arrive together, Update wins over Verify, and Verify wins
    // over Clear Cache.
    if (request.getParameter(SUBMIT_BUTTON_PARAM) != null) {
      storeSettings();
    } else if (request.getParameter(VERIFY_BUTTON_PARAM) != null) {
      verifySettings(this.valueContainer);
    } else if (request.getParameter(CLEAR_CACHE_BUTTON_PARAM) != null) {
      // Only switches on the page notice; the expiry itself was already stamped by clearCache
      // above.
      this.expireKeys = true;
    } else {
      getLog().error("Unknown submit option used.");
    }
    return SUCCESS;
  }

  /**
   * Does nothing after the first call, so doSubmit falling back to doInput reuses the same
   * container and handlers.
   */
  private void createValueHandlers() {
    if (this.valueContainer != null) {
      return;
    }
    this.valueContainer = new ValueHandlerContainer();

    // S/MIME - Private Keystore
    this.valueContainer.add(new InputHandler(SMIME_PRIVATE_KEYSTORE_LOCATION_ID, getAppProps(), EProperty.PRIVATE_SMIME_KEYSTORE_LOCATION));
    this.valueContainer
        .add(new PasswordHandler(SMIME_PRIVATE_KEYSTORE_PASSWORD_ID, (ASnotifyAppProperties) getAppProps(), EProperty.PRIVATE_SMIME_KEY_PASSWORD));

    // PGP - Private Keystore
    this.valueContainer.add(new InputHandler(PGP_PRIVATE_KEYSTORE_LOCATION_ID, getAppProps(), EProperty.PRIVATE_PGP_KEYSTORE_LOCATION));
    this.valueContainer.add(new PasswordHandler(PGP_PRIVATE_KEY_PASSWORD_ID, (ASnotifyAppProperties) getAppProps(), EProperty.PRIVATE_PGP_KEY_PASSWORD));
  }

  private void storeSettings() {
    this.valueContainer.store();
    // Reads back right after storing so the page shows the persisted values rather than the raw
    // request input.
    this.valueContainer.read();
    setShowUpdated(true);
  }

  /**
   * A store whose location is blank is skipped. If both locations are blank, verifyMessage becomes
   * an empty, non-null string, and the leaving-page warning still shows.
   */
  private void verifySettings(final IValueHandlerProvider provider) {
    final List<VerificationStatus> statusList = new ArrayList<>();

    final String smimePrivateKeystoreLocation = (String) provider.getValue(SMIME_PRIVATE_KEYSTORE_LOCATION_ID);
    if (StringUtils.isNotBlank(smimePrivateKeystoreLocation)) {
      final char[] smimePrivateKeystorePassword = (char[]) provider.getValue(SMIME_PRIVATE_KEYSTORE_PASSWORD_ID);

      statusList.addAll(verifySmimePrivateKeystore(smimePrivateKeystoreLocation, smimePrivateKeystorePassword));

      // Wipes the password array after use. The S/MIME password serves as both the store password
      // and the key password.
      SecurityUtil.clearPassword(smimePrivateKeystorePassword);
    }

    final String pgpPrivateKeystoreLocation = (String) provider.getValue(PGP_PRIVATE_KEYSTORE_LOCATION_ID);
    if (StringUtils.isNotBlank(pgpPrivateKeystoreLocation)) {
      final char[] pgpPrivateKeyPassword = (char[]) provider.getValue(PGP_PRIVATE_KEY_PASSWORD_ID);

      statusList.addAll(verifyPgpPrivateKeystore(pgpPrivateKeystoreLocation, pgpPrivateKeyPassword));

      SecurityUtil.clearPassword(pgpPrivateKeyPassword);
    }

    // The capacity is only a sizing hint of 512 characters per status, so 3 statuses reserve 1536
    // characters.
    final StringBuilder builder = new StringBuilder(512 * statusList.size());
    for (final VerificationStatus status : statusList) {
      builder.append(VerificationStatusDisplay.getHtml(status));
    }
    this.verifyMessage = builder.toString();
  }

  private List<VerificationStatus> verifySmimePrivateKeystore(final String smimePrivateKeystoreLocation,
      final char[] smimePrivateKeystorePassword) {
    getLog().info("Verifying S/MIME private key store at location: {}", smimePrivateKeystoreLocation);
    final ISnotifyI18n i18n = getSnotifyI18n();
    // verify the S/MIME private key store
    final SmimeKeyStoreVerification verification = new SmimeKeyStoreVerification(smimePrivateKeystoreLocation, "PKCS12", i18n);
    verification.getEmails().addAll(getEmails());
    // Enabling the private key check makes the verification test the key entries as well as the
    // store.
    verification.setEnablePrivateKeyCheck(true);
    verification.setKeyStorePassword(smimePrivateKeystorePassword);
    verification.setKeyPassword(smimePrivateKeystorePassword);

    return verification.verify();
  }

  private List<VerificationStatus> verifyPgpPrivateKeystore(final String pgpPrivateKeystoreLocation, final char[] pgpPrivateKeyPassword) {
    getLog().info("Verifying PGP private key store at location: {}", pgpPrivateKeystoreLocation);
    final ISnotifyI18n i18n = getSnotifyI18n();
    // verify the PGP private key store
    final PgpPrivateKeyStoreVerification verification = new PgpPrivateKeyStoreVerification(pgpPrivateKeystoreLocation, i18n);
    verification.getEmails().addAll(getEmails());
    verification.setPassword(pgpPrivateKeyPassword);

    return verification.verify();
  }

  private void clearCache() {
    // Writes the current time in milliseconds as the private-key expiry stamp.
    getAppProps().setLong(EProperty.EXPIRE_KEYS_PRIVATE_TIMESTAMP, System.currentTimeMillis());
  }

  /**
   * Reads the property once per action instance and caches it for both tab getters.
   */
  private EEncryptionTypePriority getTypePriority() {
    if (this.typePriority == null) {
      this.typePriority = getAppProps().getEnum(EProperty.ENCRYPTION_TYPE_PRIORITY, EEncryptionTypePriority.class);
    }
    return this.typePriority;
  }

  /**
   * Built lazily and cached for both verifications. The list holds at most one address and stays
   * empty when no default SMTP server exists or its from address is null.
   */
  private List<String> getEmails() {
    if (this.emails == null) {
      this.emails = new ArrayList<>();
      final String email = getMailServerEmail();
      if (email != null) {
        this.emails.add(email);
      }
    }
    return this.emails;
  }

  private String getMailServerEmail() {
    final MailServerManager mailServerManager = ComponentLocator.getComponent(MailServerManager.class);
    final SMTPMailServer mailServer = mailServerManager.getDefaultSMTPMailServer();
    String mailServerEmail = null;
    if (mailServer != null) {
      mailServerEmail = mailServer.getDefaultFrom();
      getLog().debug("Mail addressed used by default mail server: <{}>", mailServerEmail);
    } else {
      getLog().debug("No outgoing mail server registered. Could not determine sending address.");
    }
    return mailServerEmail;
  }

  @Override
  public <T extends IValueHandler<?>> T getValueHandler(final String id) {
    return this.valueContainer.getValueHandler(id);
  }

  /**
   * The last submitted tab decides first; only with no submission does the configured priority
   * choose. Example: PGP_PREFERRED with no submission gives false here.
   */
  public boolean isSmimeSelected() {
    if (ECryptographyType.SMIME == this.lastSubmit) {
      return true;
    } else if (ECryptographyType.PGP == this.lastSubmit) {
      return false;
    }
    switch (getTypePriority()) {
    case SMIME_ONLY:
    case SMIME_PREFERRED:
      return true;
    case PGP_ONLY:
    case PGP_PREFERRED:
      return false;
    // Covers any priority value not listed above by logging it and treating S/MIME as not
    // selected.
    default:
      getLog().error("Type priority not yet implemented: {}", getTypePriority());
      return false;
    }
  }

  public boolean isPgpSelected() {
    if (ECryptographyType.PGP == this.lastSubmit) {
      return true;
    } else if (ECryptographyType.SMIME == this.lastSubmit) {
      return false;
    }
    switch (getTypePriority()) {
    case PGP_ONLY:
    case PGP_PREFERRED:
      return true;
    case SMIME_ONLY:
    case SMIME_PREFERRED:
      return false;
    default:
      getLog().error("Type priority not yet implemented: {}", getTypePriority());
      return false;
    }
  }

  /**
   * Returns the enum name so a resubmitted tab parses back through getSelectedTab. If neither
   * getter reports true, the result falls back to SMIME.
   */
  public String getActiveTab() {
    if (isSmimeSelected()) {
      return ECryptographyType.SMIME.name();
    } else if (isPgpSelected()) {
      return ECryptographyType.PGP.name();
    }
    getLog().warn("Unknown tab selected. Defaulting to S/MIME tab.");
    return ECryptographyType.SMIME.name();
  }

  /**
   * Enum.valueOf throws for null as well as for an unknown name, and catching Exception maps both
   * cases to SMIME.
   */
  private ECryptographyType getSelectedTab(final String tab) {
    try {
      return ECryptographyType.valueOf(tab);
    } catch (final Exception e) {
      getLog().warn("Unknown tab \"" + tab + "\" encountered. Defaulting to S/MIME tab. Error message: " + e.getMessage(), e);
      return ECryptographyType.SMIME;
    }
  }

  public boolean isShowExpireCacheInfo() {
    return this.expireKeys;
  }

  public boolean isShowLeavingPageWarning() {
    return this.verifyMessage != null;
  }

  /**
   * Marked HtmlSafe so that the HTML built from the verification statuses renders as markup
   * instead of being escaped.
   */
  @HtmlSafe
  public String getVerificationMessage() {
    return this.verifyMessage == null ? "" : this.verifyMessage;
  }

}

/*
 * Backs a space admin page with a single checkbox that turns encryption on or off for the current
 * space. Both actions require a resolved space and ADMINISTER permission on it, and otherwise
 * return the notpermitted result. Submit also requires POST and otherwise answers as a plain view.
 * The checkbox reads the space property and falls back to the app-wide default encryption state,
 * while the disabled, frozen and space-specific getters read only app-wide properties.
 */
package net.brilara.snotify.confluence.gui.action;

import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.actions.SpaceAdminAction;
import com.atlassian.confluence.user.ConfluenceUser;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.properties.ISnotifyAppProperties;
import net.brilara.snotify.atlassian.common.properties.ISnotifyProjectProperties;
import net.brilara.snotify.confluence.common.SnotifyAppProperties;
import net.brilara.snotify.confluence.common.SnotifySpaceProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnotifySpaceSettingsAction extends SpaceAdminAction {

  private static final Logger log = LoggerFactory.getLogger(SnotifySpaceSettingsAction.class);

  private static final long serialVersionUID = -3999083932119472263L;

  private static final String ENCRYPTION_ENABLED_PARAM = "encryptionEnabled";

  /**
   * Inserted as-is into the checkbox markup to pre-check it; an empty string leaves it unchecked.
   */
  private static final String CHECKBOX_CHECKED = "checked=\"checked\"";

  private final ISnotifyAppProperties appProps = new SnotifyAppProperties();
  private final ISnotifyProjectProperties spaceProps = new SnotifySpaceProperties();

  private boolean showUpdated;
  /**
   * Stays false unless doInput or doSubmit has run, so isXsrfViolation reports true whenever the
   * page renders without either method being entered.
   */
  private boolean noXsrfViolation;

  public SnotifySpaceSettingsAction() {
    super();
  }

  public String doInput() {
    // Set before the permission check, so a refused request still counts as having reached an
    // action method.
    this.noXsrfViolation = true;

    final Space authorizedSpace = getSpace();
    if (authorizedSpace != null && this.permissionManager.hasPermission(getAuthenticatedUser(), Permission.ADMINISTER, authorizedSpace)) {
      return INPUT;
    }
    final ConfluenceUser user = getAuthenticatedUser();
    log.warn("Unauthorized access to view space S/Notify values from user: {}", user != null ? user.getFullName() : "<Unknown User>");
    return "notpermitted";
  }

  public String doSubmit() {
    this.noXsrfViolation = true;

    final Space authorizedSpace = getSpace();
    if (authorizedSpace != null && this.permissionManager.hasPermission(getAuthenticatedUser(), Permission.ADMINISTER, authorizedSpace)) {
      // The permission check runs first, so a non-POST request from an admin is answered by
      // doInput, which checks permission again.
      if (!"POST".equals(getCurrentRequest().getMethod())) {
        log.debug("Access to submit method redirected to input method, as request method wasn't 'POST'. Used method: "
            + getCurrentRequest().getMethod());
        return doInput();
      }

      final String encryptionEnabled = getCurrentRequest().getParameter(ENCRYPTION_ENABLED_PARAM);
      // An unchecked checkbox sends no parameter at all, so only the presence of the parameter
      // means enabled and its value is ignored.
      this.spaceProps.setBoolean(EProperty.PROJECT_ENABLE_ENCRYPTION, encryptionEnabled != null, authorizedSpace.getKey());
      this.showUpdated = true;
      // Returns INPUT rather than SUCCESS, so the same form renders again with the update notice.
      return INPUT;
    }
    final ConfluenceUser user = getAuthenticatedUser();
    log.warn("Unauthorized access to submit space S/Notify values from user: {}", user != null ? user.getFullName() : "<Unknown User>");
    return "notpermitted";
  }

  public boolean isShowUpdated() {
    return this.showUpdated;
  }

  public boolean isDisabled() {
    return this.appProps.getBoolean(EProperty.DISABLE_SNOTIFY);
  }

  public boolean isFrozen() {
    return this.appProps.getBoolean(EProperty.FREEZE_SNOTIFY);
  }

  public String getCheckedEncryptionEnabled() {
    final boolean defaultEncryption = this.appProps.getBoolean(EProperty.DEFAULT_PROJECT_ENCRYPTION_STATE);
    // A value stored for the space key takes precedence; the app-wide default applies only when
    // none is stored.
    final boolean checked = this.spaceProps.getBoolean(EProperty.PROJECT_ENABLE_ENCRYPTION, defaultEncryption, getSpace().getKey());

    return checked ? CHECKBOX_CHECKED : "";
  }

  public boolean isSpaceSpecificEncryptionAllowed() {
    return this.appProps.getBoolean(EProperty.ENABLE_PROJECT_SPECIFIC_ENCRYPTION);
  }

  public boolean isXsrfViolation() {
    return !this.noXsrfViolation;
  }
}

/*
 * Shows the installation guide only to system administrators. Other users get the "notpermitted"
 * result, and doDefault delegates to doSuccess.
 */
package net.brilara.snotify.confluence.gui.action;

import com.atlassian.confluence.user.ConfluenceUser;

/**
 * Page to show the S/Notify getting started installation guide
 *
 */
public class SnotifyInstallationGuideAction extends SnotifyAdminSettingsAction {
  private static final long serialVersionUID = 7236836130568902477L;

  public String doSuccess() {
    if (!hasAdminRights()) {
      ConfluenceUser user = getAuthenticatedUser();
      getLog().warn("Unauthorized access to view Installation guide from user: {}",
          user != null ? user.getFullName() : "<Unknown User>");
      return "notpermitted";
    }
    return SUCCESS;
  }

  public String doDefault() throws Exception {
    return doSuccess();
  }

  @Override
  public String getGetStartedLink() {
    // Returns null in place of the inherited base-URL link to this same guide page.
    return null;
  }
}

/*
 * Global S/Notify settings page. doInput reads the current values, and doSubmit saves posted ones.
 * Both require system-admin rights and build the value handlers once per action instance: each
 * handler binds a form ID to one EProperty. The handler container reads or stores all handlers
 * together. The whitelist user group is handled by hand, outside the handlers. Templates fetch
 * handlers by ID through getValueHandler, list groups with getUserGroups, and mark the chosen
 * group with isGroupSelected.
 */
package net.brilara.snotify.confluence.gui.action;

import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.search.page.Pager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.gui.templates.handler.IValueHandler;
import net.brilara.snotify.atlassian.gui.templates.handler.IValueHandlerProvider;
import net.brilara.snotify.atlassian.gui.templates.handler.impl.CheckBoxHandler;
import net.brilara.snotify.atlassian.gui.templates.handler.impl.EnumHandler;
import net.brilara.snotify.atlassian.gui.templates.handler.impl.provider.ValueHandlerContainer;

import org.apache.commons.lang3.StringUtils;

/**
 * Action to edit global S/Notify settings.
 */
public class SnotifyGlobalSettingsAction extends SnotifyAdminSettingsAction
    implements IValueHandlerProvider {
  private static final long serialVersionUID = 1520021057323526638L;
  /**
   * Request parameter read directly in doSubmit, since the whitelist group has no value handler.
   */
  private static final String WHITELIST_USER_GROUP_PARAM = "whitelistUserGroup";
  /**
   * Each ID below is paired with one EProperty in createValueHandlers; getValueHandler looks
   * handlers up by these same strings.
   */
  private static final String ENCRYPTION_FAILURE_ID = "encryptionFailure";
  private static final String ENCRYPTION_TYPE_PRIORITY_ID = "encryptionTypePriority";
  private static final String PROJECT_SPECIFIC_ENCRYPTION_ID = "projectSpecificEncryption";
  private static final String DEFAULT_PROJECT_ENCRYPTION_ID = "defaultProjectEncryption";
  private static final String AMBIGUOUS_PROJECT_ENCRYPTION_ID = "ambiguousProjectEncryption";
  private static final String NO_PROJECT_ENCRYPTION_ID = "noProjectEncryption";
  private static final String SIGNING_ENABLED_ID = "signingEnabled";
  private static final String SIGNING_SMIME_OPAQUE_ID = "signingSmimeOpaque";
  private static final String SUBJECT_REPLACEMENT_ID = "subjectReplacement";
  private static final String SUBJECT_REPLACEMENT_KEEP_ID_ID = "subjectReplacementKeepId";
  private static final String REPORT_SHOWS_LINK_ID = "reportShowsLink";
  private static final String ALLOW_PASSWORD_RESET_MAIL_ID = "allowPasswordResetMail";


  /**
   * Null until createValueHandlers runs, so getValueHandler works only after doInput or doSubmit
   * has built it.
   */
  private ValueHandlerContainer valueContainer;
  /**
   * Holds the stored group in doInput or the raw posted value in doSubmit; isGroupSelected
   * compares against it.
   */
  private String whitelistUserGroup;

  public String doInput() {
    // Returns before any handler is built or any value is read.
    if (!hasAdminRights()) {
      ConfluenceUser user = getAuthenticatedUser();
      // A null user is logged as a placeholder instead of failing on getFullName.
      getLog().warn("Unauthorized access to view global S/Notify values from user: {}",
          user != null ? user.getFullName() : "<Unknown User>");
      return ERROR;
    }
    createValueHandlers();
    valueContainer.read();
    whitelistUserGroup = getAppProps().getString(EProperty.WHITELIST_USER_GROUP);
    return INPUT;
  }

  public String doSubmit() {
    HttpServletRequest request = getCurrentRequest();
    // Any method other than POST only renders the form through doInput, which repeats the admin
    // check, so nothing is saved.
    if (!"POST".equals(request.getMethod())) {
      getLog().debug("Access to submit method redirected to input method, as request " +
          "method wasn't 'POST'. Used method: " + request.getMethod());
      return doInput();
    }
    if (!hasAdminRights()) {
      ConfluenceUser user = getAuthenticatedUser();
      getLog().warn("Unauthorized access to submit global S/Notify values from user: {}",
          user != null ? user.getFullName() : "<Unknown User>");
      return ERROR;
    }

    // Order matters: the handlers first take their values from the request, then the container
    // persists them.
    createValueHandlers();
    valueContainer.receive(request);
    valueContainer.store();
    whitelistUserGroup = request.getParameter(WHITELIST_USER_GROUP_PARAM);
    // Only null or "" become null; for example "admins" is stored as given, and a whitespace-only
    // value is also kept because isEmpty does not trim.
    getAppProps().setString(EProperty.WHITELIST_USER_GROUP, StringUtils.isEmpty(whitelistUserGroup) ? null : whitelistUserGroup);
    // Lets the IUpdatedTemplate side of the page report that the values were saved.
    setShowUpdated(true);
    return SUCCESS;
  }

  private void createValueHandlers() {
    // Repeat calls within the same action instance reuse the existing handlers.
    if (valueContainer != null) {
      return;
    }

    valueContainer = new ValueHandlerContainer();

    // The two enum handlers come first, then the checkbox handlers; all share the same app
    // properties object.
    valueContainer.add(new EnumHandler<>(ENCRYPTION_TYPE_PRIORITY_ID, getAppProps(),
        EProperty.ENCRYPTION_TYPE_PRIORITY));
    valueContainer.add(new EnumHandler<>(ENCRYPTION_FAILURE_ID, getAppProps(),
        EProperty.ENCRYPTION_FAILURE_BEHAVIOR));

    valueContainer.add(new CheckBoxHandler(PROJECT_SPECIFIC_ENCRYPTION_ID, getAppProps(),
        EProperty.ENABLE_PROJECT_SPECIFIC_ENCRYPTION));
    valueContainer.add(new CheckBoxHandler(DEFAULT_PROJECT_ENCRYPTION_ID, getAppProps(),
        EProperty.DEFAULT_PROJECT_ENCRYPTION_STATE));
    valueContainer.add(new CheckBoxHandler(AMBIGUOUS_PROJECT_ENCRYPTION_ID, getAppProps(),
        EProperty.AMBIGUOUS_PROJECT_ENCRYPTION_STATE));
    valueContainer.add(new CheckBoxHandler(NO_PROJECT_ENCRYPTION_ID, getAppProps(),
        EProperty.NO_PROJECT_ENCRYPTION_STATE));

    valueContainer.add(new CheckBoxHandler(SIGNING_ENABLED_ID, getAppProps(),
        EProperty.SIGNING_ENABLED));
    valueContainer.add(new CheckBoxHandler(SIGNING_SMIME_OPAQUE_ID, getAppProps(),
        EProperty.SIGNING_SMIME_OPAQUE));
    valueContainer.add(new CheckBoxHandler(SUBJECT_REPLACEMENT_ID, getAppProps(),
        EProperty.SUBJECT_PROTECTION));
    valueContainer.add(new CheckBoxHandler(SUBJECT_REPLACEMENT_KEEP_ID_ID, getAppProps(),
        EProperty.SUBJECT_PROTECTION_KEEP_ID));
    valueContainer.add(new CheckBoxHandler(REPORT_SHOWS_LINK_ID, getAppProps(),
        EProperty.REPORT_MESSAGE_SHOW_LINK));
    valueContainer.add(new CheckBoxHandler(ALLOW_PASSWORD_RESET_MAIL_ID, getAppProps(),
        EProperty.ALLOW_PASSWORD_RESET_MAIL));
  }

  @Override
  public <T extends IValueHandler<?>> T getValueHandler(String id) {
    return valueContainer.getValueHandler(id);
  }

  /**
   * Collects the names of all groups for the whitelist selector.
   */
  public List<String> getUserGroups() {
    List<String> userGroups = new ArrayList<>();
    try {
      Pager<Group> groups = ComponentLocator.getComponent(GroupManager.class).getGroups();
      groups.forEach(g -> userGroups.add(g.getName()));      
    } catch(EntityException e) {
      // On EntityException the error is logged and the names gathered so far, possibly none, are
      // returned, so the page still renders.
      getLog().error("Could not create list of all groups. Error message: " + e.getMessage(), e);
    }
    return userGroups;
  }
  
  public boolean isGroupSelected(String group) {
    // trimToNull maps a null or blank group to null, which matches an unset whitelist; for example
    // " admins " matches "admins".
    return Objects.equals(StringUtils.trimToNull(group), whitelistUserGroup);
  }
}

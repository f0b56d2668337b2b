/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.confluence.user.actions;

import com.atlassian.confluence.api.service.accessmode.AccessModeService;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.user.ConfluenceUser;

import org.springframework.beans.factory.annotation.Autowired;

/** The profile shown is the signed-in user's own. */
public class AbstractUserProfileAction extends ConfluenceActionSupport {
	private static final long serialVersionUID = 1L;

	@Autowired
	protected AccessModeService accessModeService;

	public ConfluenceUser getUser() {
		return getAuthenticatedUser();
	}
}

/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.confluence.security;

import com.atlassian.user.User;

public interface PermissionManager {
	boolean isSystemAdministrator(User user);

	boolean hasPermission(User user, Permission permission, Object target);
}

/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.confluence.user;

import java.util.List;

public interface UserAccessor {
	List<ConfluenceUser> getUsersByEmail(String email);
}

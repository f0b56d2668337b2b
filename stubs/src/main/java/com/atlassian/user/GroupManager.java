/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.user;

import com.atlassian.user.search.page.Pager;

public interface GroupManager {
	Pager<Group> getGroups() throws EntityException;
}

/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;

import org.springframework.beans.factory.annotation.Autowired;

/** The space comes from the request parameter "key". */
public class SpaceAdminAction extends ConfluenceActionSupport {
	private static final long serialVersionUID = 1L;

	@Autowired
	private SpaceManager spaceManager;

	public Space getSpace() {
		return this.spaceManager.getSpace(getCurrentRequest().getParameter("key"));
	}
}

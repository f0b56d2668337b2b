/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.user;

public class EntityException extends Exception {
	private static final long serialVersionUID = 1L;
}

/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.confluence.api.service.exceptions;

public class ReadOnlyException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ReadOnlyException(final String message) {
		super(message);
	}
}

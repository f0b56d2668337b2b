/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.core.filters;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The stand-in host sets the request and response of the current thread. */
public class ServletContextThreadLocal {
	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();
	private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<>();

	public static void set(final HttpServletRequest request, final HttpServletResponse response) {
		REQUEST.set(request);
		RESPONSE.set(response);
	}

	public static HttpServletRequest getRequest() {
		return REQUEST.get();
	}

	public static HttpServletResponse getResponse() {
		return RESPONSE.get();
	}
}

/* Stand-in for Confluence's API (Confluence cannot be had here): only the members the plugin calls. */
package com.atlassian.confluence.core;

import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.i18n.I18NBeanFactory;
import com.atlassian.core.filters.ServletContextThreadLocal;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

/** The stand-in host autowires a fresh action per request; the request carries the signed-in user. */
public class ConfluenceActionSupport implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String INPUT = "input";
	public static final String SUCCESS = "success";
	public static final String ERROR = "error";

	@Autowired
	protected PermissionManager permissionManager;
	@Autowired
	protected I18NBeanFactory i18NBeanFactory;

	public String execute() throws Exception {
		return SUCCESS;
	}

	public ConfluenceUser getAuthenticatedUser() {
		return (ConfluenceUser) getCurrentRequest().getAttribute(ConfluenceUser.class.getName());
	}

	public HttpServletRequest getCurrentRequest() {
		return ServletContextThreadLocal.getRequest();
	}

	public I18NBean getI18n() {
		return this.i18NBeanFactory.getI18NBean();
	}

	public String getText(final String key) {
		return getI18n().getText(key);
	}

	public String getText(final String key, final Object[] args) {
		return getI18n().getText(key, args);
	}
}

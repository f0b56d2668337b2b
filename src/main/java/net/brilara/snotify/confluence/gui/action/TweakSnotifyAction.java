/*
 * Serves an admin page for S/Notify tweak settings: listing, adding, updating and deleting
 * free-form key/value pairs, and downloading a support text file. Every action checks admin rights
 * first. The actions that change data also require POST and otherwise fall back to doInput. A key
 * is accepted only when EProperty knows "tweak." plus the key. Its value is stored through the app
 * properties, while a ';'-joined list of used keys under TWEAK_OVERVIEW records which tweaks to
 * list. Errors become HTML in errorMessage, and the entered key and value may be kept for
 * redisplay.
 */
package net.brilara.snotify.confluence.gui.action;

import com.atlassian.confluence.status.service.SystemInformationService;
import com.atlassian.confluence.status.service.systeminfo.ConfluenceInfo;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.velocity.htmlsafe.HtmlSafe;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletResponse;

import net.brilara.cryptography.Constants;
import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.properties.ASnotifyAppProperties;
import net.brilara.snotify.atlassian.gui.SupportBuilder;
import net.brilara.snotify.atlassian.gui.keysource.verification.VerificationStatusBuilder;
import net.brilara.snotify.atlassian.gui.keysource.verification.VerificationStatusDisplay;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class TweakSnotifyAction extends SnotifyAdminSettingsAction {

	private static final long serialVersionUID = 7632726919010810715L;

	/**
	 * Request parameter names read by doAdd, doUpdate and doDelete.
	 */
	private static final String KEY_PARAM = "key";
	private static final String VALUE_PARAM = "value";

	/**
	 * Entered key and value, set only when a submission is rejected so the form can show them
	 * again; the getters turn null into an empty string.
	 */
	private String key;
	private String value;

	private String errorMessage;

	/**
	 * Set by every do method and stays false when none has run, so isXsrfViolation then reports
	 * true.
	 */
	private boolean noXsrfViolation;

	/**
	 * Support file content prepared by doSupport and handed out through getSupport; null until
	 * doSupport runs.
	 */
	private InputStream supportStream;

	@Autowired
	@ComponentImport
	private PluginLicenseManager licenseManager;

	/**
	 * Only checks admin rights and returns INPUT or ERROR; the changing actions also fall back to
	 * it for requests that are not POST.
	 */
	public String doInput() {
		this.noXsrfViolation = true;
		if (!this.hasAdminRights()) {
			final ConfluenceUser user = this.getAuthenticatedUser();
			this.getLog().warn(
					"Unauthorized access to view S/Notify tweak values from user: {}",
					user != null ? user.getFullName() : "<Unknown User>");
			return ERROR;
		}
		return INPUT;
	}

	public String doAdd() {
		this.noXsrfViolation = true;
		// Changes are accepted only on POST; any other method is served like a plain view, so a
		// GET request cannot reach setProperty.
		if (!"POST".equals(this.getCurrentRequest().getMethod())) {
			this.getLog().debug(
					"Access to add method redirected to input method, as request method wasn't 'POST'. Used method: "
							+ this.getCurrentRequest().getMethod());
			return this.doInput();
		}
		if (!this.hasAdminRights()) {
			final ConfluenceUser user = this.getAuthenticatedUser();
			this.getLog().warn(
					"Unauthorized access to add S/Notify tweak values from user: {}",
					user != null ? user.getFullName() : "<Unknown User>");
			return ERROR;
		}
		// stripToNull turns missing, empty and whitespace-only parameters into null, e.g. "  "
		// becomes null, and trims the rest, e.g. " a " becomes "a".
		final String key = StringUtils
				.stripToNull(this.getCurrentRequest().getParameter(KEY_PARAM));
		final String value = StringUtils
				.stripToNull(this.getCurrentRequest().getParameter(VALUE_PARAM));
		if (key == null || value == null) {
			this.getLog()
					.debug("Key or Value is considered empty. Tweak will not be added.");
			// The key passed to the message may itself be null when only the value was given.
			final VerificationStatusBuilder builder = new VerificationStatusBuilder(this.getSnotifyI18n());
			builder.error();
			builder.title("snotify-tweak-webwork.input.error.missingKeyValue.title");
			builder.message(
					"snotify-tweak-webwork.input.error.missingKeyValue.message",
					key);
			this.errorMessage = VerificationStatusDisplay.getHtml(builder.build());
			this.key = key;
			this.value = value;
			return INPUT;
		}
		this.getLog().debug("Adding key/value pair to tweak: {} = {}", key, value);
		// setProperty also rejects keys that EProperty does not know, leaving an error message
		// instead.
		this.setProperty(key, value);
		return INPUT;
	}

	public String doUpdate() {
		this.noXsrfViolation = true;
		if (!"POST".equals(this.getCurrentRequest().getMethod())) {
			this.getLog().debug(
					"Access to update method redirected to input method, as request method wasn't 'POST'. Used method: "
							+ this.getCurrentRequest().getMethod());
			return this.doInput();
		}
		if (!this.hasAdminRights()) {
			final ConfluenceUser user = this.getAuthenticatedUser();
			this.getLog().warn(
					"Unauthorized access to update S/Notify tweak values from user: {}",
					user != null ? user.getFullName() : "<Unknown User>");
			return ERROR;
		}
		final String key = StringUtils
				.stripToNull(this.getCurrentRequest().getParameter(KEY_PARAM));
		final String value = StringUtils
				.stripToNull(this.getCurrentRequest().getParameter(VALUE_PARAM));
		if (key == null || value == null) {
			this.getLog()
					.debug("Key or Value is considered empty. Tweak will not be updated.");
			final VerificationStatusBuilder builder = new VerificationStatusBuilder(this.getSnotifyI18n());
			builder.error();
			builder.title("snotify-tweak-webwork.input.error.missingKeyValue.title");
			builder.message(
					"snotify-tweak-webwork.input.error.missingKeyValue.message",
					key);
			this.errorMessage = VerificationStatusDisplay.getHtml(builder.build());
			return INPUT;
		}
		this.getLog()
				.debug("Updating key/value pair to tweak: {} = {}", key, value);
		// Same path as adding: put on an existing key just replaces its value, and an unknown key
		// still leads to an error.
		this.setProperty(key, value);
		return INPUT;
	}

	public String doDelete() {
		this.noXsrfViolation = true;
		if (!"POST".equals(this.getCurrentRequest().getMethod())) {
			this.getLog().debug(
					"Access to delete method redirected to input method, as request method wasn't 'POST'. Used method: "
							+ this.getCurrentRequest().getMethod());
			return this.doInput();
		}
		if (!this.hasAdminRights()) {
			final ConfluenceUser user = this.getAuthenticatedUser();
			this.getLog().warn(
					"Unauthorized access to delete S/Notify tweak values from user: {}",
					user != null ? user.getFullName() : "<Unknown User>");
			return ERROR;
		}
		final String key = StringUtils
				.stripToNull(this.getCurrentRequest().getParameter(KEY_PARAM));
		if (key == null) {
			this.getLog()
					.debug("Key is considered empty. Tweak will not be removed.");
			return INPUT;
		}
		this.getLog().debug("Removing key from tweaks: {}", key);
		// Unknown keys skip the value reset below but are still removed from the overview.
		final Optional<EProperty> prop = EProperty
				.getProperty("tweak." + key);
		// Passes null as the new value for the matching property.
		if (prop.isPresent()) {
			((ASnotifyAppProperties) this.getAppProps()).setAsString(prop.get(), null);
		} else {
			this.getLog().debug("Key {} does not represent a tweak.", key);
		}
		// Rewriting the overview without the key drops it from the listing; if it was the last
		// key, setUsedTweaks stores null.
		final Map<String, String> tweaks = this.getUsedTweaks();
		tweaks.remove(key);
		this.setUsedTweaks(tweaks);
		this.setShowUpdated(true);
		return INPUT;
	}

	public String doSupport() {
		this.noXsrfViolation = true;
		if (!this.hasAdminRights()) {
			final ConfluenceUser user = this.getAuthenticatedUser();
			this.getLog().warn(
					"Unauthorized access to view S/Notify tweak values from user: {}",
					user != null ? user.getFullName() : "<Unknown User>");
			return ERROR;
		}
		final String data = this.createSupportData();
		// Content-Length must be the byte count, not the character count, so the text is encoded
		// first; non-ASCII characters make the two differ.
		final byte[] contents = data.getBytes(Constants.UTF8_CHARSET);
		this.supportStream = new ByteArrayInputStream(contents);
		// set required headers
		final HttpServletResponse response = ServletContextThreadLocal
				.getResponse();
		response.setHeader("Content-Length", String.valueOf(contents.length));
		// These headers stop caching of the generated file and make the browser save it as
		// snotify-support.txt.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "-1");
		response.setHeader("Content-Disposition",
				"attachment; filename=\"snotify-support.txt\"");
		// The file data itself is read through getSupport.
		return "download";
	}

	private String createSupportData() {
		// The platform lookup is wrapped in a Supplier so it runs only if SupportBuilder asks for
		// it.
		final Supplier<String> platform = () -> {
			final SystemInformationService service = ComponentLocator
					.getComponent(SystemInformationService.class);
			final ConfluenceInfo info = service.getConfluenceInfo();
			return "Confluence " + info.getVersion();
		};
		return SupportBuilder.create().includeLicenseId(this.licenseManager)
				.includePlatform(platform).includeProperties(this.getAppProps())
				.build();
	}

	/**
	 * Writes one tweak and records its key in the overview, or leaves an error message and keeps
	 * the entered pair when "tweak." plus the key names no EProperty.
	 */
	private void setProperty(final String key, final String value) {
		final Optional<EProperty> prop = EProperty
				.getProperty("tweak." + key);
		if (!prop.isPresent()) {
			this.getLog().debug("Key {} does not represent a tweak.", key);
			final VerificationStatusBuilder builder = new VerificationStatusBuilder(this.getSnotifyI18n());
			builder.error();
			builder.title("snotify-tweak-webwork.input.error.notAProperty.title");
			builder.message(
					"snotify-tweak-webwork.input.error.notAProperty.message",
					key);
			this.errorMessage = VerificationStatusDisplay.getHtml(builder.build());
			this.key = key;
			this.value = value;
			return;
		}
		((ASnotifyAppProperties) this.getAppProps()).setAsString(prop.get(), value);
		// Reading, changing and rewriting the whole overview keeps the key list in step with
		// stored values; put on a key already listed adds nothing new.
		final Map<String, String> tweaks = this.getUsedTweaks();
		tweaks.put(key, value);
		this.setUsedTweaks(tweaks);
		this.setShowUpdated(true);
	}

	/**
	 * Parses the overview into a new sorted map of key to current value; the map is mutable so
	 * callers can change it and write it back with setUsedTweaks.
	 */
	private Map<String, String> getUsedTweaks() {
		final Map<String, String> tweaks = new TreeMap<>();
		final String tweakString = this.getAppProps()
				.getUnlimitedString(EProperty.TWEAK_OVERVIEW);
		// No overview stored means no tweaks, so an empty map is returned.
		if (tweakString == null) {
			return tweaks;
		}
		// E.g. "a;b" yields keys "a" and "b", looked up as "tweak.a" and "tweak.b"; names
		// EProperty does not know are logged and left out.
		for (final String tweak : tweakString
				.split("\\;")) {
			final Optional<EProperty> prop = EProperty
					.getProperty("tweak." + tweak);
			if (prop.isPresent()) {
				tweaks.put(tweak,
						((ASnotifyAppProperties) this.getAppProps()).getAsString(prop.get()));
			} else {
				this.getLog().info(
						"Key {} is not considered a tweak. It will be skipped.", tweak);
			}
		}
		return tweaks;
	}

	private void setUsedTweaks(final Map<String, String> tweaks) {
		// An empty map stores null, which also keeps deleteCharAt below from running on an empty
		// builder.
		if (tweaks == null || tweaks.isEmpty()) {
			this.getAppProps().setUnlimitedString(EProperty.TWEAK_OVERVIEW,
					null);
			return;
		}
		final StringBuilder builder = new StringBuilder();
		// Only the keys are written; values live in their own properties.
		for (final Map.Entry<String, String> entry : tweaks.entrySet()) {
			builder.append(entry.getKey());
			builder.append(';');
		}
		// Drops the trailing ';': {a=1, b=2} gives "a;b;" and then "a;b".
		builder.deleteCharAt(builder.length() - 1);
		this.getAppProps().setUnlimitedString(EProperty.TWEAK_OVERVIEW,
				builder.toString());
	}

	/**
	 * Reads the overview afresh on each call, so it reflects changes made earlier in the same
	 * request.
	 */
	public Collection<Map.Entry<String, String>> getTweakEntries() {
		return this.getUsedTweaks().entrySet();
	}

	@HtmlSafe
	public String getErrorMessage() {
		return this.errorMessage == null ? "" : this.errorMessage;
	}

	public InputStream getSupport() {
		return this.supportStream;
	}

	public boolean isXsrfViolation() {
		return !this.noXsrfViolation;
	}

	public String getKey() {
		return this.key == null ? "" : this.key;
	}

	public String getValue() {
		return this.value == null ? "" : this.value;
	}
}

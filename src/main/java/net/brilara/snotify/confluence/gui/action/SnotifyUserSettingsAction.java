/*
 * Lets the logged-in user upload, replace or delete their own S/MIME certificate or PGP public key
 * on a Confluence profile page, and shows the details of what is stored. Each submit handler
 * checks, in order, for a POST request, an authenticated user, the app-level upload permission and
 * read-only mode. It then reads the single uploaded file, or treats a "Delete" parameter as
 * clearing, and validates the data. Only valid data is written to per-user properties, and each
 * failure is mapped to its own result string. The view getters read those properties back as
 * escaped HTML, while lastUpload and the configured priority decide which tab starts selected;
 * i18n, priority and permission values are read lazily once per action instance.
 */
package net.brilara.snotify.confluence.gui.action;

import com.atlassian.confluence.api.service.exceptions.ReadOnlyException;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.user.actions.AbstractUserProfileAction;
import com.atlassian.sal.api.component.ComponentLocator;
import com.atlassian.user.User;
import com.atlassian.velocity.htmlsafe.HtmlSafe;
import com.atlassian.xwork.FileUploadUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Locale;

import net.brilara.cryptography.enums.ECryptographyType;
import net.brilara.cryptography.enums.EKeyPurpose;
import net.brilara.cryptography.enums.EKeySource;
import net.brilara.cryptography.key.pgp.PgpEncryptionKey;
import net.brilara.cryptography.util.PgpUtil;
import net.brilara.cryptography.util.SmimeUtil;
import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.ISnotifyI18n;
import net.brilara.snotify.atlassian.common.enums.EEncryptionTypePriority;
import net.brilara.snotify.atlassian.common.properties.ISnotifyAppProperties;
import net.brilara.snotify.atlassian.common.properties.ISnotifyUserProperties;
import net.brilara.snotify.atlassian.gui.key.info.PgpPublicKeyInfoBuilder;
import net.brilara.snotify.atlassian.gui.key.info.SmimeCertInfoBuilder;
import net.brilara.snotify.confluence.common.ConfluenceUser;
import net.brilara.snotify.confluence.common.SnotifyAppProperties;
import net.brilara.snotify.confluence.common.SnotifyI18n;
import net.brilara.snotify.confluence.common.SnotifyUserProperties;
import net.brilara.snotify.confluence.gui.key.info.HtmlKeyValueStyle;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnotifyUserSettingsAction extends AbstractUserProfileAction {

	private static final long serialVersionUID = 5056362981557712274L;
	/**
	 * Result names the submit handlers return in addition to the inherited INPUT, SUCCESS and
	 * ERROR; each one identifies a distinct failure for the view.
	 */
	private static final String ERROR_EMAIL_MISMATCH = "error-email";
	private static final String ERROR_ENCRYPTION = "error-encryption";
	private static final String ERROR_EXPIRED = "error-expired";
	private static final String ERROR_KEYNOTFOUND = "error-keynotfound";
	private static final String ERROR_NOFILE = "error-nofile";
	private static final String ERROR_NOTYETVALID = "error-notyetvalid";
	private static final String ERROR_PGP = "error-pgp";
	private static final String ERROR_SMIME = "error-smime";
	/**
	 * Only the presence of this request parameter matters, not its value: if it is present, the
	 * submit clears the stored data and ignores any uploaded file.
	 */
	private static final String DELETE_BUTTON_PARAM = "Delete";

	/**
	 * Subclasses CertificateException so checkSmimeCert can throw it under its existing signature;
	 * because of that, doSubmitSmime must catch it before the broader CertificateException clause.
	 */
	private static final class EmailException extends CertificateException {

		private static final long serialVersionUID = -5262905856665194L;

		private EmailException(final String email, final String user) {
			super("Email address(es) of certificate (" + email + ") does not match email of user: " + user);
		}
	}

	private static final Logger log = LoggerFactory.getLogger(SnotifyUserSettingsAction.class);
	private final ISnotifyAppProperties appProps = new SnotifyAppProperties();
	private final ISnotifyUserProperties userProps = new SnotifyUserProperties();
	/**
	 * Built on first use by getSnotifyI18n and reused afterwards.
	 */
	private ISnotifyI18n i18n;

	/**
	 * Holds text that already contains HTML-escaped exception detail; filled only by
	 * setErrorMessage and rendered unescaped through getErrorMessageHtml.
	 */
	private String errorMessageHtml;
	private EEncryptionTypePriority typePriority;
	/**
	 * Set by the submit handler that ran and cleared by doInput; when set, it overrides the
	 * priority rules in isSmimeSelected and isPgpSelected so the tab just used stays open.
	 */
	private ECryptographyType lastUpload;
	/**
	 * Boxed so that null means the setting has not been read yet; see isAllowSmimeUpload.
	 */
	private Boolean allowSmimeUpload;
	private Boolean allowPgpUpload;

	public String doInput() {
		final User user = getAuthenticatedUser();
		if (user == null) {
			return null;
		}
		// Resetting this makes the preselected tab follow the configured priority instead of a
		// previous upload.
		this.lastUpload = null;
		return INPUT;
	}

	public String doSubmitSmime() {
		// Any non-POST request just renders the form, so visiting the submit URL never changes
		// stored data.
		if (!"POST".equals(this.getCurrentRequest().getMethod())) {
			log.debug("Access to submit method redirected to input method, as request method wasn't 'POST'. "
					+ "Used method: " + this.getCurrentRequest().getMethod());
			return doInput();
		}

		final User authUser = this.getAuthenticatedUser();
		if (authUser == null) {
			log.warn("User is not authenticated for uploading custom S/MIME certificate.");
			return null;
		}

		if (!isAllowSmimeUpload()) {
			log.warn("Uploading of custom S/MIME certificate is not allowed. User: {}", authUser);
			return doInput();
		}

		// Checked after the permission check; read-only mode aborts with an exception instead of a
		// result name.
		if (isReadOnlyMode()) {
			throw new ReadOnlyException(this.i18NBeanFactory.getI18NBean().getText("read.only.mode.default.banner.message"));
		}

		// Set before reading or validating, so error results also reopen the S/MIME tab.
		this.lastUpload = ECryptographyType.SMIME;
		final byte[] certData;
		// A null certificate makes setEmailCert clear all three S/MIME properties; no file is read
		// in this case.
		if (this.getCurrentRequest().getParameterMap().containsKey(DELETE_BUTTON_PARAM)) {
			certData = null;
		} else {
			try {
				certData = readUploadedFile();
				// A missing or zero-length upload ends here, leaving any stored certificate
				// untouched.
				if (certData == null || certData.length == 0) {
					return ERROR_NOFILE;
				}
			} catch (IOException e) {
				setErrorMessage("snotify-user-settings-webwork.error.message", e);
				log.info("Uploaded file could not be read.", e);
				return ERROR;
			}
		}
		final ConfluenceUser user = new ConfluenceUser(authUser);

		try {
			setEmailCert(certData, user);
			return SUCCESS;
		} catch (EmailException e) {
			setErrorMessage("snotify-user-settings-webwork.error-email.message", e);
			log.info("Email address mismatch.", e);
			return ERROR_EMAIL_MISMATCH;
		} catch (KeyException e) {
			log.info("Certificate not useable for encryption.", e);
			return ERROR_ENCRYPTION;
		} catch (CertificateExpiredException e) {
			log.info("Certificate expired.", e);
			return ERROR_EXPIRED;
		} catch (CertificateNotYetValidException e) {
			log.info("Certificate not yet valid.", e);
			return ERROR_NOTYETVALID;
		} catch (CertificateException e) {
			setErrorMessage("snotify-user-settings-webwork.error-smime.message", e);
			log.info("Certificate parsing failed.", e);
			return ERROR_SMIME;
		}
	}

	/**
	 * Follows the same sequence as doSubmitSmime, except that a disallowed upload returns null
	 * instead of redisplaying the form.
	 */
	public String doSubmitPgp() {
		if (!"POST".equals(this.getCurrentRequest().getMethod())) {
			log.debug("Access to submit method redirected to input method, as request method wasn't 'POST'. "
					+ "Used method: " + this.getCurrentRequest().getMethod());
			return doInput();
		}

		final User authUser = this.getAuthenticatedUser();
		if (authUser == null) {
			log.warn("User is not authenticated for uploading custom PGP key.");
			return null;
		}

		if (!isAllowPgpUpload()) {
			log.warn("Uploading of custom PGP key is not allowed. User: {}", authUser);
			return null;
		}

		if (isReadOnlyMode()) {
			throw new ReadOnlyException(this.i18NBeanFactory.getI18NBean().getText("read.only.mode.default.banner.message"));
		}

		this.lastUpload = ECryptographyType.PGP;
		final byte[] keyData;
		// A null key makes setEmailPgpKey clear all four PGP properties.
		if (this.getCurrentRequest().getParameterMap().containsKey(DELETE_BUTTON_PARAM)) {
			keyData = null;
		} else {
			try {
				keyData = readUploadedFile();
				if (keyData == null || keyData.length == 0) {
					return ERROR_NOFILE;
				}
			} catch (IOException e) {
				setErrorMessage("snotify-user-settings-webwork.error.message", e);
				log.info("Uploaded file could not be read.", e);
				return ERROR;
			}
		}
		final ConfluenceUser user = new ConfluenceUser(authUser);

		try {
			setEmailPgpKey(keyData, user);
			return SUCCESS;
		} catch (PGPException e) {
			setErrorMessage("snotify-user-settings-webwork.error-pgp.message", e);
			log.info("Key parsing failed.", e);
			return ERROR_PGP;
		} catch (KeyException e) {
			log.info("No valid key found.", e);
			return ERROR_KEYNOTFOUND;
		}
	}

	/**
	 * Returns null when the request carries no file. Wrapping FileUploadException in IOException
	 * lets both callers handle upload and read failures in one catch. The whole file is read into
	 * memory.
	 */
	private byte[] readUploadedFile() throws IOException {
		final File uploadedFile;
		try {
			uploadedFile = FileUploadUtils.getSingleFile();
			if (uploadedFile == null) {
				return null;
			}
		} catch (FileUploadUtils.FileUploadException e) {
			throw new IOException(e.getMessage(), e);
		}

		return Files.readAllBytes(uploadedFile.toPath());
	}

	/**
	 * Validation runs before any property is written, so a rejected certificate leaves the
	 * previously stored values intact. The timestamp and the USER key source are written together
	 * with the bytes; the clear branch nulls all three.
	 */
	private void setEmailCert(final byte[] cert, final ConfluenceUser user) throws CertificateException, KeyException {
		if (cert != null && cert.length != 0) {
			log.debug("Checking certificate for user: " + user.getDisplayName());
			checkSmimeCert(cert, user);
			log.debug("Setting certificate for user: " + user.getDisplayName());
			this.userProps.setBytes(EProperty.EMAIL_SMIME_CERT, cert, user);
			this.userProps.setLong(EProperty.EMAIL_SMIME_TIME_STAMP, System.currentTimeMillis(), user);
			this.userProps.setEnum(EProperty.EMAIL_SMIME_KEY_SOURCE, EKeySource.USER, user);
		} else {
			log.debug("Clearing certificate for user: " + user.getDisplayName());
			this.userProps.setBytes(EProperty.EMAIL_SMIME_CERT, null, user);
			this.userProps.setLong(EProperty.EMAIL_SMIME_TIME_STAMP, null, user);
			this.userProps.setEnum(EProperty.EMAIL_SMIME_KEY_SOURCE, null, user);
		}
	}

	private void checkSmimeCert(final byte[] cert, final ConfluenceUser user) throws CertificateException, KeyException {
		// Checks run in a fixed order: parse, then validity period (which throws the expired or
		// not-yet-valid exceptions), then email match, then encryption purpose. The first failing
		// check decides the result the user sees.
		final CertificateFactory fact = CertificateFactory.getInstance("X.509");
		final X509Certificate certificate = (X509Certificate) fact.generateCertificate(new ByteArrayInputStream(cert));
		certificate.checkValidity();

		// All certificate addresses are joined with ", " and lowercased, and the user's address must
		// equal one of them, ignoring case. For example, a certificate listing two addresses passes
		// for a user whose email differs only in letter case from either one.
		final String certEmail = StringUtils.join(SmimeUtil.getEmails(certificate), ", ").toLowerCase();
		if (!Arrays.asList(certEmail.split(", ")).contains(user.getEmail().toLowerCase())) {
			throw new EmailException(certEmail, user.getDisplayName());
		}

		if (!SmimeUtil.isCertForPurpose(certificate, EKeyPurpose.ENCRYPTION)) {
			throw new InvalidKeyException("Certificate is not useable for encryption.");
		}
	}

	/**
	 * Stores the raw uploaded bytes, not only the selected key. getPgpDetails later needs both
	 * those bytes and the stored key ID to find the key again, so both are written in the same
	 * branch.
	 */
	private void setEmailPgpKey(final byte[] key, final ConfluenceUser user) throws PGPException, KeyException {
		if (key != null && key.length != 0) {
			log.debug("Checking PGP key for user: {}", user.getDisplayName());
			final PgpEncryptionKey pubKey = loadPgpKey(key, user);
			log.info("Setting PGP key for user: {}", user.getDisplayName());
			this.userProps.setBytes(EProperty.EMAIL_PGP_KEY, key, user);
			// The ID of the key chosen by PgpEncryptionKey, which buildKeyInfo later uses to
			// locate that key within the stored bytes.
			this.userProps.setLong(EProperty.EMAIL_PGP_KEY_ID, pubKey.getKey().getKeyID(), user);
			this.userProps.setLong(EProperty.EMAIL_PGP_TIME_STAMP, System.currentTimeMillis(), user);
			this.userProps.setEnum(EProperty.EMAIL_PGP_KEY_SOURCE, EKeySource.USER, user);
		} else {
			log.info("Clearing PGP key for user: {}", user.getDisplayName());
			this.userProps.setBytes(EProperty.EMAIL_PGP_KEY, null, user);
			this.userProps.setLong(EProperty.EMAIL_PGP_KEY_ID, null, user);
			this.userProps.setLong(EProperty.EMAIL_PGP_TIME_STAMP, null, user);
			this.userProps.setEnum(EProperty.EMAIL_PGP_KEY_SOURCE, null, user);
		}
	}

	private PgpEncryptionKey loadPgpKey(final byte[] key, final ConfluenceUser user) throws PGPException, KeyException {
		// Lowercased so the ring lookup and PgpEncryptionKey both receive the same normalized
		// address.
		final String userEmailAddress = user.getEmail().toLowerCase();
		final PGPPublicKeyRingCollection keyRings;
		try {
			keyRings = PgpUtil.loadPublicKeys(new ByteArrayInputStream(key));
		} catch (IOException e) {
			// Wrapped as KeyException, so an unreadable stream is reported as ERROR_KEYNOTFOUND
			// rather than ERROR_PGP.
			throw new KeyException("Could not read stream", e);
		}
		final PGPPublicKeyRing keyRing = PgpUtil.getKeysForEmail(keyRings, userEmailAddress);
		if (keyRing == null) {
			throw new KeyException("Could not find a key ring for email address: " + userEmailAddress);
		}
		final PgpEncryptionKey pubKey = new PgpEncryptionKey(keyRing, userEmailAddress);
		// Having a ring for the address is not enough; it must also yield a valid encryption key
		// before anything is stored.
		if (!pubKey.isValid()) {
			throw new KeyException("Could not find a valid encryption key.");
		}
		return pubKey;
	}

	/**
	 * Renders the certificate as HTML key/value rows; its CertificateException is turned into
	 * localized error text by getCertDetails.
	 */
	protected String buildCertInfo(final byte[] cert, final ConfluenceUser user) throws CertificateException {
		final SmimeCertInfoBuilder builder = new SmimeCertInfoBuilder(cert, getSnotifyI18n());
		builder.setUser(user);
		builder.setUserProps(this.userProps);
		return builder.build(new HtmlKeyValueStyle());
	}

	protected String buildKeyInfo(final byte[] key, final long keyId, final ConfluenceUser user)
			throws IOException, PGPException {
		final PgpPublicKeyInfoBuilder builder = new PgpPublicKeyInfoBuilder(key, keyId, getSnotifyI18n());
		builder.setUser(user);
		builder.setUserProps(this.userProps);
		return builder.build(new HtmlKeyValueStyle());
	}

	/**
	 * Uses the authenticated user's locale, which is looked up only on the first call.
	 */
	private ISnotifyI18n getSnotifyI18n() {
		if (this.i18n == null) {
			final LocaleManager localeManager = ComponentLocator.getComponent(LocaleManager.class);
			final Locale locale = localeManager.getLocale(getAuthenticatedUser());
			this.i18n = new SnotifyI18n(getI18n(), locale);
		}
		return this.i18n;
	}

	private void setErrorMessage(final String messageKey, final Exception exception) {
		// The exception text is escaped, and null becomes an empty string, because
		// getErrorMessageHtml is marked @HtmlSafe and its output is not escaped again by the view.
		final String detail = StringEscapeUtils.escapeHtml4(StringUtils.defaultString(exception.getMessage()));
		this.errorMessageHtml = getText(messageKey, new String[] { detail });
	}

	@HtmlSafe
	public String getErrorMessageHtml() {
		return this.errorMessageHtml;
	}

	/**
	 * Reads the profile user from getUser(), not the authenticated user. In lite mode, a
	 * certificate that did not come from the user's own upload is shown as not found. A stored
	 * certificate that fails to parse is shown as escaped error text instead of failing the page.
	 */
	@HtmlSafe
	public String getCertDetails() {
		final ConfluenceUser user = new ConfluenceUser(getUser());
		final byte[] cert;
		if (this.appProps.getBoolean(EProperty.LITE_MODE) && this.userProps.getEnum(EProperty.EMAIL_SMIME_KEY_SOURCE, EKeySource.class, user) != EKeySource.USER) {
			cert = null;
		} else {
			cert = this.userProps.getBytes(EProperty.EMAIL_SMIME_CERT, user);
		}
		String info;
		if (cert == null) {
			info = getText("snotify-user-settings-webwork.input.smime.notfound");
			log.debug("No S/MIME certificate specified for user: {}", user.getDisplayName());
		} else {
			try {
				info = buildCertInfo(cert, user);
				log.debug("Certificate information for user {}: {}", user.getDisplayName(), info);
			} catch (CertificateException e) {
				log.warn("Could not load S/MIME certificate for user: " + user.getDisplayName(), e);
				info = getText("snotify-user-settings-webwork.input.smime.error",
						new String[] { StringEscapeUtils.escapeHtml4(e.getLocalizedMessage()) });
			}
		}

		return info;
	}

	@HtmlSafe
	public String getPgpDetails() {
		final ConfluenceUser user = new ConfluenceUser(getUser());
		final byte[] key;
		final Long keyId;
		// As in getCertDetails, lite mode hides keys whose source is not USER; both the bytes and
		// the key ID must be present for details to be built.
		if (this.appProps.getBoolean(EProperty.LITE_MODE) && this.userProps.getEnum(EProperty.EMAIL_PGP_KEY_SOURCE, EKeySource.class, user) != EKeySource.USER) {
			key = null;
			keyId = null;
		} else {
			key = this.userProps.getBytes(EProperty.EMAIL_PGP_KEY, user);
			keyId = this.userProps.getLong(EProperty.EMAIL_PGP_KEY_ID, user);
		}
		String info;
		if (key == null || keyId == null) {
			info = getText("snotify-user-settings-webwork.input.pgp.notfound");
			log.debug("No PGP key specified for user: {}", user.getDisplayName());
		} else {
			try {
				info = buildKeyInfo(key, keyId, user);
				log.debug("Key information for user {}: {}", user.getDisplayName(), info);
			} catch (IOException | PGPException e) {
				log.warn("Could not load PGP key for user: " + user.getDisplayName(), e);
				info = getText("snotify-user-settings-webwork.input.pgp.error",
						new String[] { StringEscapeUtils.escapeHtml4(e.getLocalizedMessage()) });
			}
		}

		return info;
	}

	/**
	 * Only the two *_ONLY priorities lock the user to a single type; unknown values log a warning
	 * and allow the choice.
	 */
	public boolean isChoiceEnabled() {
		switch (getTypePriority()) {
		case PGP_ONLY:
		case SMIME_ONLY:
			return false;
		case PGP_PREFERRED:
		case SMIME_PREFERRED:
			return true;
		default:
			log.warn("Unknwon value for 'Encryption Type Priority' found. "
					+ "Value found was '" + getTypePriority() + "'. It is not yet implemented,");
			return true;
		}
	}

	/**
	 * When no upload happened in this request, the priority decides. For example, PGP_PREFERRED
	 * with only S/MIME uploads allowed selects S/MIME, and SMIME_PREFERRED with neither upload
	 * allowed still selects S/MIME. For every priority value, the result is the exact negation of
	 * isPgpSelected, so exactly one tab is selected.
	 */
	public boolean isSmimeSelected() {
		if (this.lastUpload == ECryptographyType.SMIME) {
			return true;
		}
		if (this.lastUpload == ECryptographyType.PGP) {
			return false;
		}

		switch (getTypePriority()) {
		case PGP_ONLY:
			return false;
		case PGP_PREFERRED:
			return isAllowSmimeUpload() && !isAllowPgpUpload();
		case SMIME_ONLY:
			return true;
		case SMIME_PREFERRED:
			return isAllowSmimeUpload() || !isAllowPgpUpload();
		default:
			log.warn("Unknwon value for 'Encryption Type Priority' found. "
					+ "Value found was '" + getTypePriority() + "'. It is not yet implemented,");
			return true;
		}
	}

	/**
	 * Mirror of isSmimeSelected; for example, SMIME_PREFERRED selects PGP only when PGP uploads
	 * are allowed and S/MIME uploads are not.
	 */
	public boolean isPgpSelected() {
		if (this.lastUpload == ECryptographyType.PGP) {
			return true;
		}
		if (this.lastUpload == ECryptographyType.SMIME) {
			return false;
		}

		switch (getTypePriority()) {
		case PGP_ONLY:
			return true;
		case PGP_PREFERRED:
			return isAllowPgpUpload() || !isAllowSmimeUpload();
		case SMIME_ONLY:
			return false;
		case SMIME_PREFERRED:
			return isAllowPgpUpload() && !isAllowSmimeUpload();
		default:
			log.warn("Unknwon value for 'Encryption Type Priority' found. "
					+ "Value found was '" + getTypePriority() + "'. It is not yet implemented,");
			return false;
		}
	}

	/**
	 * Example: with PGP_ONLY, S/MIME overwrite allowed and no upload in this request, choice is
	 * off and S/MIME is not selected, so the S/MIME upload is hidden.
	 */
	public boolean isSmimeUploadAllowed() {
		return isAllowSmimeUpload() && (isChoiceEnabled() || isSmimeSelected()) && !isReadOnlyMode();
	}

	public boolean isPgpUploadAllowed() {
		return isAllowPgpUpload() && (isChoiceEnabled() || isPgpSelected()) && !isReadOnlyMode();
	}

	/**
	 * True when any upload is allowed and more than one user shares the authenticated user's email
	 * address.
	 */
	public boolean showMultipleUsersError() {
		return (isAllowSmimeUpload() || isAllowPgpUpload())
				&& ConfluenceUser.lookupUsers(getAuthenticatedUser().getEmail()).size() > 1;
	}

	/**
	 * Read once from the app properties and cached for the rest of this action instance.
	 */
	private EEncryptionTypePriority getTypePriority() {
		if (this.typePriority == null) {
			this.typePriority = this.appProps.getEnum(EProperty.ENCRYPTION_TYPE_PRIORITY, EEncryptionTypePriority.class);
		}
		return this.typePriority;
	}

	private boolean isReadOnlyMode() {
		return this.accessModeService.isReadOnlyAccessModeEnabled();
	}

	/**
	 * Lite mode enables the upload even when the overwrite setting is off; the result is cached
	 * after the first call.
	 */
	private boolean isAllowSmimeUpload() {
		if (this.allowSmimeUpload == null) {
			this.allowSmimeUpload = this.appProps.getBoolean(EProperty.ALLOW_SMIME_CERTIFICATE_OVERWRITE)
					|| this.appProps.getBoolean(EProperty.LITE_MODE);
		}
		return this.allowSmimeUpload;
	}

	private boolean isAllowPgpUpload() {
		if (this.allowPgpUpload == null) {
			this.allowPgpUpload = this.appProps.getBoolean(EProperty.ALLOW_PGP_PUBLIC_KEY_OVERWRITE)
					|| this.appProps.getBoolean(EProperty.LITE_MODE);
		}
		return this.allowPgpUpload;
	}
}

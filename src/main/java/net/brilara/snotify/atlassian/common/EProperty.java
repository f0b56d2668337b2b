/*
 * Every stored S/Notify setting with its storage key and default value. Tweaks are stored under
 * "tweak.<name>" and are found by that key through getProperty.
 */
package net.brilara.snotify.atlassian.common;

import java.util.Arrays;
import java.util.Optional;

import net.brilara.snotify.atlassian.common.enums.EEncryptionFailureBehavior;
import net.brilara.snotify.atlassian.common.enums.EEncryptionTypePriority;

public enum EProperty {
	GUI_VERSION("guiVersion"),
	MAILER_VERSION("mailerVersion"),
	ATLASSIAN_URL("atlassianUrl"),
	PRODUCT_INFORMATION("productInformation"),
	/**
	 * Defaults are of mixed types: enum constants here, Booleans and a String below. The
	 * application properties turn them into text with toString, and getEnum casts them to the
	 * requested type.
	 */
	ENCRYPTION_TYPE_PRIORITY("encryptionTypePriority", EEncryptionTypePriority.SMIME_PREFERRED),
	ENCRYPTION_FAILURE_BEHAVIOR("encryptionFailureBehavior", EEncryptionFailureBehavior.SEND_NOTICE),
	ENABLE_PROJECT_SPECIFIC_ENCRYPTION("enableProjectSpecificEncryption", true),
	DEFAULT_PROJECT_ENCRYPTION_STATE("defaultProjectEncryptionState", false),
	AMBIGUOUS_PROJECT_ENCRYPTION_STATE("ambiguousProjectEncryptionState", true),
	NO_PROJECT_ENCRYPTION_STATE("noProjectEncryptionState", true),
	/**
	 * Constants built without a default give null while nothing is stored, so getBoolean reads
	 * them as false and getLong as null.
	 */
	PROJECT_ENABLE_ENCRYPTION("projectEnableEncryption"),
	SIGNING_ENABLED("signingEnabled", false),
	SIGNING_SMIME_OPAQUE("signingSmimeOpaque", true),
	SUBJECT_PROTECTION("subjectProtection", false),
	SUBJECT_PROTECTION_KEEP_ID("subjectProtectionKeepId", true),
	REPORT_MESSAGE_SHOW_LINK("reportMessageShowLink", true),
	ALLOW_PASSWORD_RESET_MAIL("allowPasswordResetMail", false),
	WHITELIST_USER_GROUP("whitelistUserGroup"),
	PUBLIC_SMIME_KEYSTORE_TYPE("publicSmimeKeystoreType", "PKCS12"),
	PRIVATE_SMIME_KEYSTORE_LOCATION("privateSmimeKeystoreLocation"),
	/**
	 * isPassword matches this constant and PRIVATE_PGP_KEY_PASSWORD by their names, so the support
	 * text hides their values.
	 */
	PRIVATE_SMIME_KEY_PASSWORD("privateSmimeKeyPassword"),
	PRIVATE_PGP_KEYSTORE_LOCATION("privatePgpKeystoreLocation"),
	PRIVATE_PGP_KEY_PASSWORD("privatePgpKeyPassword"),
	EXPIRE_KEYS_PRIVATE_TIMESTAMP("expireKeysPrivateTimestamp"),
	/**
	 * Read and written as an unlimited string, so its text lies under "tweakOverview.0",
	 * "tweakOverview.1" and so on rather than under this key.
	 */
	TWEAK_OVERVIEW("tweakOverview"),
	EMAIL_SMIME_CERT("emailSmimeCert"),
	/**
	 * Read per user as epoch milliseconds for the "uploaded" row of the key details.
	 */
	EMAIL_SMIME_TIME_STAMP("emailSmimeTimeStamp"),
	EMAIL_SMIME_KEY_SOURCE("emailSmimeKeySource"),
	EMAIL_PGP_KEY("emailPgpKey"),
	EMAIL_PGP_KEY_ID("emailPgpKeyId"),
	EMAIL_PGP_TIME_STAMP("emailPgpTimeStamp"),
	EMAIL_PGP_KEY_SOURCE("emailPgpKeySource"),
	/**
	 * The "tweak." prefix is part of the stored key, so getProperty needs the full key, e.g.
	 * "tweak.devMode".
	 */
	DEV_MODE("tweak.devMode", false),
	LITE_MODE("tweak.liteMode", false),
	DISABLE_SNOTIFY("tweak.disableSnotify", false),
	FREEZE_SNOTIFY("tweak.freezeSnotify", false),
	ALLOW_SMIME_CERTIFICATE_OVERWRITE("tweak.allowSmimeCertificateOverwrite", false),
	ALLOW_PGP_PUBLIC_KEY_OVERWRITE("tweak.allowPgpPublicKeyOverwrite", false);

	private final String key;
	private final Object defaultValue;

	EProperty(final String key) {
		this(key, null);
	}

	EProperty(final String key, final Object defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return this.key;
	}

	/** The value used while none is stored; an enum property's default also names its enum type. */
	public Object getDefaultValue() {
		return this.defaultValue;
	}

	public boolean isPassword() {
		// Decided by the constant name, not by the key.
		return name().endsWith("_PASSWORD");
	}

	public static Optional<EProperty> getProperty(final String key) {
		// A linear search in declaration order; an unknown key gives an empty Optional.
		return Arrays.stream(values()).filter(p -> p.key.equals(key)).findFirst();
	}
}

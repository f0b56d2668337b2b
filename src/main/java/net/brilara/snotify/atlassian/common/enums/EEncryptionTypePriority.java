/* Which of S/MIME and PGP is used: only the one, or the one preferred when a key for both exists. */
package net.brilara.snotify.atlassian.common.enums;

public enum EEncryptionTypePriority {
	SMIME_ONLY, SMIME_PREFERRED, PGP_ONLY, PGP_PREFERRED
}

/* What happens to a notification that cannot be encrypted for its recipient. */
package net.brilara.snotify.atlassian.common.enums;

public enum EEncryptionFailureBehavior {
	SEND_NOTICE, SEND_UNENCRYPTED, DISCARD
}

/* What a key or certificate is to be used for. */
package net.brilara.cryptography.enums;

public enum EKeyPurpose {
	ENCRYPTION
}

/* Where a stored key came from; USER: the user uploaded it. */
package net.brilara.cryptography.enums;

public enum EKeySource {
	USER
}

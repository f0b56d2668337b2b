/* Helpers for handling secrets. */
package net.brilara.cryptography.util;

import java.util.Arrays;

public final class SecurityUtil {

	private SecurityUtil() {
	}

	/** Overwrites the password, if any, so it does not linger in memory. */
	public static void clearPassword(final char[] password) {
		if (password != null) {
			Arrays.fill(password, '\0');
		}
	}
}

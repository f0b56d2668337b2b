/* Constants shared by the cryptography code. */
package net.brilara.cryptography;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Constants {
	public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

	private Constants() {
	}
}

/* The two kinds of mail cryptography. */
package net.brilara.cryptography.enums;

public enum ECryptographyType {
	SMIME, PGP
}

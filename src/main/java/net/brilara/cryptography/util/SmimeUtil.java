/* Helpers for S/MIME certificates. */
package net.brilara.cryptography.util;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.brilara.cryptography.enums.EKeyPurpose;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

public final class SmimeUtil {
	/**
	 * Type number of an rfc822 name in the lists from getSubjectAlternativeNames; such a list's
	 * second element is then the address string.
	 */
	private static final int RFC822_NAME = 1;
	private static final int KEY_ENCIPHERMENT = 2;
	private static final int KEY_AGREEMENT = 4;
	private static final String EMAIL_PROTECTION = "1.3.6.1.5.5.7.3.4";
	private static final String ANY_EXTENDED_KEY_USAGE = "2.5.29.37.0";

	private SmimeUtil() {
	}

	/** The rfc822 names of the subject alternative names, then the e-mail attributes of the subject. */
	public static List<String> getEmails(final X509Certificate cert) throws CertificateParsingException {
		// Subject alternative names come first, then subject attributes, so an address found in
		// both appears twice.
		final List<String> emails = new ArrayList<>();
		// This is null when the certificate carries no such extension.
		final Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
		if (altNames != null) {
			for (final List<?> altName : altNames) {
				if (((Integer) altName.get(0)) == RFC822_NAME) {
					emails.add((String) altName.get(1));
				}
			}
		}
		// The subject is re-parsed from its encoding to read its emailAddress attributes; a
		// multi-valued RDN gives only its first value.
		for (final RDN rdn : X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.E)) {
			emails.add(IETFUtils.valueToString(rdn.getFirst().getValue()));
		}
		return emails;
	}

	/** Whether key usage and extended key usage, where present, allow the purpose. */
	public static boolean isCertForPurpose(final X509Certificate cert, final EKeyPurpose purpose)
			throws CertificateParsingException {
		final boolean[] keyUsage = cert.getKeyUsage();
		final List<String> extendedKeyUsage = cert.getExtendedKeyUsage();
		// Other purposes give false. A missing extension sets no limit, so a certificate lacking
		// key usage passes if its extended key usage names e-mail protection or any usage.
		return purpose == EKeyPurpose.ENCRYPTION
				&& (keyUsage == null || keyUsage[KEY_ENCIPHERMENT] || keyUsage[KEY_AGREEMENT])
				&& (extendedKeyUsage == null || extendedKeyUsage.contains(EMAIL_PROTECTION)
						|| extendedKeyUsage.contains(ANY_EXTENDED_KEY_USAGE));
	}
}

/* The details of a stored S/MIME certificate. */
package net.brilara.snotify.atlassian.gui.key.info;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import net.brilara.cryptography.util.SmimeUtil;
import net.brilara.snotify.atlassian.common.EProperty;
import net.brilara.snotify.atlassian.common.ISnotifyI18n;

public class SmimeCertInfoBuilder extends AKeyInfoBuilder {
	private final byte[] cert;

	public SmimeCertInfoBuilder(final byte[] cert, final ISnotifyI18n i18n) {
		super(i18n);
		this.cert = cert;
	}

	public String build(final IKeyValueStyle style) throws CertificateException {
		// The factory accepts DER or PEM bytes; data that is no certificate throws
		// CertificateException.
		final X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(this.cert));
		// getName gives the RFC 2253 form of the distinguished name.
		add("subject", certificate.getSubjectX500Principal().getName());
		add("issuer", certificate.getIssuerX500Principal().getName());
		// getEmails may throw CertificateParsingException, which is a CertificateException, so the
		// throws clause covers it.
		add("emails", String.join(", ", SmimeUtil.getEmails(certificate)));
		add("validFrom", format(certificate.getNotBefore()));
		add("validUntil", format(certificate.getNotAfter()));
		// The serial number is shown in upper-case hex, e.g. 255 shows as "FF".
		add("serial", certificate.getSerialNumber().toString(16).toUpperCase());
		// The upload time and source rows come from the S/MIME user properties.
		return build(style, EProperty.EMAIL_SMIME_TIME_STAMP, EProperty.EMAIL_SMIME_KEY_SOURCE);
	}
}

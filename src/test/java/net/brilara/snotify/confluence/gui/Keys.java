/*
 * Builds throwaway key material for tests with Bouncy Castle and the JCA: fresh 2048-bit RSA
 * pairs, self-signed X.509 certificates carrying an e-mail address, PKCS12 files written to temp
 * files, and PGP key ring generators. rsa supplies a new pair to every other method. pkcs12
 * combines a pair with the one-year default certificate, and pgp backdates its two keys so the
 * subkey is newer than the master. The class holds no state, so calls may come in any order, and
 * all dates are relative to the clock at the moment of the call.
 */
package net.brilara.snotify.confluence.gui;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys made for a test run with Bouncy Castle: S/MIME certificates, PKCS12 stores and PGP key rings. */
public final class Keys {
	/**
	 * Milliseconds in a day (24 × 60 × 60 × 1000); it is a long, so an int day count times DAY is
	 * computed in long arithmetic.
	 */
	private static final long DAY = 86400000L;

	private Keys() {
	}

	/**
	 * Each call makes a new pair, so a caller that wants the same key in several certificates must
	 * keep and reuse the result.
	 */
	public static KeyPair rsa() throws Exception {
		final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/** A self-signed certificate for the address, valid from/until the given days from now. */
	public static X509Certificate cert(final KeyPair keys, final String email, final int fromDay, final int untilDay,
			final int keyUsage) throws Exception {
		// One name serves as both issuer and subject, and the certificate is signed by the pair's
		// own private key, which makes it self-signed.
		final X500Name name = new X500Name("CN=" + email);
		// The serial is taken from System.nanoTime(). Validity runs from now plus fromDay days to
		// now plus untilDay days, so -10 and -1 give a certificate that expired yesterday, and 1
		// and 10 give one not valid until tomorrow.
		final JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()),
				new Date(System.currentTimeMillis() + fromDay * DAY), new Date(System.currentTimeMillis() + untilDay * DAY),
				name, keys.getPublic());
		// The address is also set as a non-critical rfc822Name subject alternative name.
		builder.addExtension(Extension.subjectAlternativeName, false,
				new GeneralNames(new GeneralName(GeneralName.rfc822Name, email)));
		// Critical key usage built from the bit mask; a mask of digitalSignature alone yields a
		// certificate without keyEncipherment.
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		return new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
	}

	public static X509Certificate cert(final KeyPair keys, final String email) throws Exception {
		// Default certificate: valid from yesterday until a year from now, usable for signing and
		// key encipherment.
		return cert(keys, email, -1, 365, KeyUsage.digitalSignature | KeyUsage.keyEncipherment);
	}

	/** A PKCS12 file holding the key and certificate, both under the password. */
	public static Path pkcs12(final String email, final String password) throws Exception {
		final KeyPair keys = rsa();
		final KeyStore store = KeyStore.getInstance("PKCS12");
		// Loading with a null stream initialises an empty store; setKeyEntry throws on a store
		// that was never loaded.
		store.load(null, null);
		// The alias is fixed to "key", and the chain holds only the self-signed certificate.
		store.setKeyEntry("key", keys.getPrivate(), password.toCharArray(), new Certificate[] { cert(keys, email) });
		final Path file = Files.createTempFile("smime", ".p12");
		try (var out = Files.newOutputStream(file)) {
			// The store is protected with the same password as the key entry.
			store.store(out, password.toCharArray());
		}
		return file;
	}

	/** A PGP key ring generator: an RSA master key with the user id and a day newer subkey. */
	public static PGPKeyRingGenerator pgp(final String userId, final String password) throws Exception {
		// The master is dated two days back and the subkey one day back, so the subkey is the
		// newer key. A subkey added later and dated now becomes the newest.
		final JcaPGPKeyPair master = new JcaPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, rsa(),
				new Date(System.currentTimeMillis() - 2 * DAY));
		// The user id gets a positive certification. The SHA-1 calculator serves the secret key
		// checksum, and the two nulls mean no hashed or unhashed subpackets. Self-signatures use
		// SHA-256, and the secret keys are encrypted with AES-256 under the password.
		final PGPKeyRingGenerator generator = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, master, userId,
				new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1), null, null,
				new JcaPGPContentSignerBuilder(PublicKeyAlgorithmTags.RSA_GENERAL, HashAlgorithmTags.SHA256),
				new JcePBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256).build(password.toCharArray()));
		generator.addSubKey(new JcaPGPKeyPair(PublicKeyAlgorithmTags.RSA_GENERAL, rsa(), new Date(System.currentTimeMillis() - DAY)));
		// Returned before generation so callers can add more subkeys, then generate a public or a
		// secret ring.
		return generator;
	}
}

/*
 * Loads the responder's private key and certificate chain from a PKCS12 keystore whose path,
 * password and alias come from Environment, and exposes them to signing code and as PEM text.
 * Every getter works on the instance that getInstance returns, so that call must succeed first.
 */
package svc.common.crypto;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;

import svc.common.environment.Environment;

/**
 * Cle et certificats du repondeur, lus dans le keystore de config_appli.properties
 * (crypto.keystore, crypto.storepass, crypto.alias).
 */
public class Crypto {

	private static Logger logger = Logger.getLogger(Crypto.class);

	/**
	 * Stays null while loading fails, so each later getInstance call tries the keystore again
	 * until one load succeeds.
	 */
	private static Crypto instance;

	private final PrivateKey privateKey;

	private final X509Certificate certificate;

	private final X509Certificate caCertificate;

	/**
	 * The first chain entry is taken as the responder certificate and the last as the CA; a
	 * one-entry chain puts the same certificate in both fields.
	 */
	private Crypto(PrivateKey privateKey, Certificate[] chain) {
		this.privateKey = privateKey;
		this.certificate = (X509Certificate) chain[0];
		this.caCertificate = (X509Certificate) chain[chain.length - 1];
	}

	/** L'instance, ou null si la cle du repondeur ne peut etre chargee. */
	public static synchronized Crypto getInstance() {
		if (instance == null) {
			Environment env = Environment.getInstance();
			// The same password opens both the store and the key entry under the alias.
			char[] password = String.valueOf(env.getProperty("crypto.storepass")).toCharArray();
			try (InputStream in = new FileInputStream(env.getProperty("crypto.keystore"))) {
				KeyStore ks = KeyStore.getInstance("PKCS12");
				ks.load(in, password);
				String alias = env.getProperty("crypto.alias");
				instance = new Crypto((PrivateKey) ks.getKey(alias, password), ks.getCertificateChain(alias));
			} catch (Exception e) {
				logger.error("chargement de la cle du repondeur impossible", e);
			}
		}
		return instance;
	}

	public X500Principal getResponderName() {
		return certificate.getSubjectX500Principal();
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public String getSvcCertificatePem() {
		return toPem(certificate);
	}

	public String getSvcCaCertificatePem() {
		return toPem(caCertificate);
	}

	private static String toPem(X509Certificate cert) {
		try {
			// The MIME encoder splits the Base64 into 64-character lines joined by newlines. For
			// example, a 1000-byte DER encoding gives 1336 characters: 20 full lines and one line
			// of 56.
			return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(cert.getEncoded())
					+ "\n-----END CERTIFICATE-----\n";
		} catch (CertificateEncodingException e) {
			logger.error("encodage du certificat impossible", e);
			// Callers get null instead of PEM text when the certificate cannot be encoded.
			return null;
		}
	}
}

/* Replacement for the codec library (no registry serves it): the CertID of RFC 6960, hashed by BouncyCastle. */
package codec.ocsp;

import java.math.BigInteger;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class CertID {

	private final CertificateID id;

	public CertID(org.bouncycastle.asn1.ocsp.CertID id) {
		this.id = new CertificateID(id);
	}

	/** SHA-1 CertID of cert, issued by issuer. */
	public CertID(java.security.cert.X509Certificate cert, java.security.cert.X509Certificate issuer) throws OCSPException {
		try {
			id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
					new X509CertificateHolder(issuer.getEncoded()), cert.getSerialNumber());
		} catch (Exception e) {
			throw new OCSPException(e.getMessage());
		}
	}

	public BigInteger getSubjectSerialNumber() {
		return id.getSerialNumber();
	}

	/** True when the issuer name and key hashes are those of this CA certificate. */
	public boolean matchesIssuer(java.security.cert.X509Certificate ca) throws OCSPException {
		try {
			return id.matchesIssuer(new X509CertificateHolder(ca.getEncoded()), new JcaDigestCalculatorProviderBuilder().build());
		} catch (Exception e) {
			throw new OCSPException(e.getMessage());
		}
	}

	public org.bouncycastle.asn1.ocsp.CertID toASN1() {
		return id.toASN1Primitive();
	}
}

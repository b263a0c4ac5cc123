/* Plain stand-in for the PRIS certificate-profile library (no registry serves it): reads certificate extensions. */
package BV.utils.x509;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;

public class extensions {

	/** The OID of the i-th certificate policy, null when there is none. */
	public static String getPolicyIdentifier(X509Certificate cert, int i) {
		byte[] ext = cert.getExtensionValue(Extension.certificatePolicies.getId());
		if (ext == null) {
			return null;
		}
		CertificatePolicies policies = CertificatePolicies.getInstance(ASN1OctetString.getInstance(ext).getOctets());
		if (i >= policies.getPolicyInformation().length) {
			return null;
		}
		return policies.getPolicyInformation()[i].getPolicyIdentifier().getId();
	}
}

/* Replacement for the codec library (no registry serves it): a GeneralName, read by BouncyCastle. */
package codec.x509;

import codec.asn1.ASN1ObjectIdentifier;
import codec.asn1.ASN1Type;

public class GeneralName {

	private final org.bouncycastle.asn1.x509.GeneralName name;

	public GeneralName(org.bouncycastle.asn1.x509.GeneralName name) {
		this.name = name;
	}

	/** The name's value: an ASN1ObjectIdentifier for a registeredID, the BouncyCastle value otherwise. */
	public ASN1Type getGeneralName() throws X509Exception {
		if (name.getName() == null) {
			throw new X509Exception("GeneralName vide");
		}
		if (name.getTagNo() == org.bouncycastle.asn1.x509.GeneralName.registeredID) {
			return new ASN1ObjectIdentifier(name.getName().toString());
		}
		return name::getName;
	}
}

/* Replacement for the codec library (no registry serves it): an OBJECT IDENTIFIER in dotted form. */
package codec.asn1;

public class ASN1ObjectIdentifier implements ASN1Type {

	private final String oid;

	public ASN1ObjectIdentifier(String oid) {
		this.oid = new org.bouncycastle.asn1.ASN1ObjectIdentifier(oid).getId();
	}

	public Object getValue() {
		return oid;
	}

	public String toString() {
		return oid;
	}
}

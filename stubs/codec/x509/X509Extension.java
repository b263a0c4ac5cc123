/* Replacement for the codec library (no registry serves it): one X.509 extension. */
package codec.x509;

import codec.asn1.ASN1ObjectIdentifier;

import org.bouncycastle.asn1.x509.Extension;

public class X509Extension {

	private ASN1ObjectIdentifier oid;

	private boolean critical;

	/** DER of the extension's value; NULL by default. */
	private byte[] value = { 0x05, 0x00 };

	public X509Extension() {
	}

	public X509Extension(Extension ext) {
		oid = new ASN1ObjectIdentifier(ext.getExtnId().getId());
		critical = ext.isCritical();
		value = ext.getExtnValue().getOctets();
	}

	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	public void setOID(ASN1ObjectIdentifier oid) {
		this.oid = oid;
	}

	public ASN1ObjectIdentifier getOID() {
		return oid;
	}

	public Extension toExtension() {
		return new Extension(new org.bouncycastle.asn1.ASN1ObjectIdentifier(oid.toString()), critical, value);
	}
}

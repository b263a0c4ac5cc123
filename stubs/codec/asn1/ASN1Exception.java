/* Replacement for the codec library (no registry serves it): an ASN.1 encoding failure. */
package codec.asn1;

public class ASN1Exception extends Exception {

	public ASN1Exception(String message) {
		super(message);
	}
}

/* Replacement for the codec library (no registry serves it): any ASN.1 value. */
package codec.asn1;

public interface ASN1Type {

	Object getValue();
}

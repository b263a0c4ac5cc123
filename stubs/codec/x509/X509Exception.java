/* Replacement for the codec library (no registry serves it): an X.509 structure that cannot be read. */
package codec.x509;

public class X509Exception extends Exception {

	public X509Exception(String message) {
		super(message);
	}
}

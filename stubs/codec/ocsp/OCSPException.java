/* Replacement for the codec library (no registry serves it): an OCSP failure, its message naming the case. */
package codec.ocsp;

public class OCSPException extends Exception {

	public OCSPException(String message) {
		super(message);
	}
}

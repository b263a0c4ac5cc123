/* Replacement for the codec library (no registry serves it): an OCSP response, encoded to DER by BouncyCastle. */
package codec.ocsp;

import codec.asn1.ASN1Exception;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.ResponseBytes;

public class OCSPResponse {

	public static final int successful = 0;

	public static final int malformedRequest = 1;

	public static final int internalError = 2;

	public static final int tryLater = 3;

	private final int status;

	private final BasicOCSPResponse basicOCSPResponse;

	private final byte[] encoded;

	/** A response without a body, for an error status. */
	public OCSPResponse(int status) {
		this.status = status;
		this.basicOCSPResponse = null;
		try {
			encoded = new org.bouncycastle.asn1.ocsp.OCSPResponse(new OCSPResponseStatus(status), null).getEncoded(ASN1Encoding.DER);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A successful response, encoded as the basic response now stands. */
	public OCSPResponse(BasicOCSPResponse basicOCSPResponse) throws ASN1Exception, IOException {
		this.status = successful;
		this.basicOCSPResponse = basicOCSPResponse;
		try {
			ResponseBytes bytes = new ResponseBytes(OCSPObjectIdentifiers.id_pkix_ocsp_basic,
					new DEROctetString(basicOCSPResponse.toASN1().getEncoded(ASN1Encoding.DER)));
			encoded = new org.bouncycastle.asn1.ocsp.OCSPResponse(new OCSPResponseStatus(successful), bytes).getEncoded(ASN1Encoding.DER);
		} catch (CertificateEncodingException e) {
			throw new ASN1Exception(e.getMessage());
		} catch (RuntimeException e) {
			throw new ASN1Exception(String.valueOf(e.getMessage()));
		}
	}

	public int getStatus() {
		return status;
	}

	public BasicOCSPResponse getBasicOCSPResponse() {
		return basicOCSPResponse;
	}

	public byte[] getEncoded() {
		return encoded.clone();
	}
}

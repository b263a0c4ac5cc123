/* Replacement for the codec library (no registry serves it): an OCSP request, read from DER by BouncyCastle. */
package codec.ocsp;

import codec.asn1.ASN1Exception;
import codec.x509.GeneralName;
import codec.x509.X509Certificate;

public class OCSPRequest {

	private TBSRequest tbsRequest;

	public OCSPRequest() {
	}

	public OCSPRequest(byte[] der) throws ASN1Exception {
		try {
			tbsRequest = new TBSRequest(org.bouncycastle.asn1.ocsp.OCSPRequest.getInstance(der).getTbsRequest());
		} catch (RuntimeException e) {
			throw new ASN1Exception("requete OCSP illisible : " + e.getMessage());
		}
	}

	/** Asks for the status of cert, issued by issuerCert. */
	public void addRequest(X509Certificate cert, X509Certificate issuerCert) throws OCSPException {
		if (tbsRequest == null) {
			tbsRequest = new TBSRequest();
		}
		tbsRequest.addCertID(new CertID(cert, issuerCert));
	}

	public TBSRequest getTBSRequest() {
		return tbsRequest;
	}

	public GeneralName getRequestorName() {
		return tbsRequest == null ? null : tbsRequest.getRequestorName();
	}
}

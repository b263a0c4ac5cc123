/* Replacement for the codec library (no registry serves it): a basic OCSP response, unsigned until a signature is set. */
package codec.ocsp;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

public class BasicOCSPResponse {

	private final ResponseData responseData;

	private AlgorithmIdentifier signatureAlgorithm;

	private byte[] signature = new byte[0];

	private java.security.cert.X509Certificate[] certs;

	public BasicOCSPResponse(ResponseData responseData) {
		this.responseData = responseData;
	}

	public SingleResponse getResponse(int i) {
		return responseData.getResponse(i);
	}

	/** The DER of the response data, which the signature covers. */
	public byte[] getTBSResponseData() throws IOException {
		return responseData.toASN1().getEncoded(ASN1Encoding.DER);
	}

	public void setSignature(AlgorithmIdentifier signatureAlgorithm, byte[] signature, java.security.cert.X509Certificate[] certs) {
		this.signatureAlgorithm = signatureAlgorithm;
		this.signature = signature;
		this.certs = certs;
	}

	public org.bouncycastle.asn1.ocsp.BasicOCSPResponse toASN1() throws CertificateEncodingException {
		DERSequence certSeq = null;
		if (certs != null) {
			ASN1EncodableVector v = new ASN1EncodableVector();
			for (java.security.cert.X509Certificate cert : certs) {
				v.add(Certificate.getInstance(cert.getEncoded()));
			}
			certSeq = new DERSequence(v);
		}
		AlgorithmIdentifier algorithm = signatureAlgorithm != null ? signatureAlgorithm
				: new AlgorithmIdentifier(org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.sha256WithRSAEncryption);
		return new org.bouncycastle.asn1.ocsp.BasicOCSPResponse(responseData.toASN1(), algorithm, new DERBitString(signature), certSeq);
	}
}

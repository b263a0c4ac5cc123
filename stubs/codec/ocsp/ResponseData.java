/* Replacement for the codec library (no registry serves it): the signed part of a basic OCSP response. */
package codec.ocsp;

import codec.x509.X509Extension;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;

public class ResponseData {

	private final List responses;

	private final Date producedAt;

	private final X500Principal responderName;

	private final int version;

	private final List<X509Extension> extensions = new ArrayList<X509Extension>();

	/**
	 * @param responses the SingleResponses
	 * @param version the protocol version, 1 for the v1 of RFC 6960
	 */
	public ResponseData(List responses, Date producedAt, X500Principal responderName, int version) {
		this.responses = responses;
		this.producedAt = producedAt;
		this.responderName = responderName;
		this.version = version;
	}

	public void addExtension(X509Extension extension) {
		extensions.add(extension);
	}

	public SingleResponse getResponse(int i) {
		return (SingleResponse) responses.get(i);
	}

	public org.bouncycastle.asn1.ocsp.ResponseData toASN1() {
		ASN1EncodableVector single = new ASN1EncodableVector();
		for (Object response : responses) {
			single.add(((SingleResponse) response).toASN1());
		}
		Extension[] ext = new Extension[extensions.size()];
		for (int i = 0; i < ext.length; i++) {
			ext[i] = extensions.get(i).toExtension();
		}
		return new org.bouncycastle.asn1.ocsp.ResponseData(new ASN1Integer(version - 1),
				new ResponderID(X500Name.getInstance(responderName.getEncoded())), new ASN1GeneralizedTime(producedAt),
				new DERSequence(single), ext.length == 0 ? null : new Extensions(ext));
	}
}

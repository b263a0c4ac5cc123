/* Replacement for the codec library (no registry serves it): the signed part of an OCSP request. */
package codec.ocsp;

import codec.x509.GeneralName;
import codec.x509.X509Extension;

import java.util.ArrayList;
import java.util.List;

public class TBSRequest {

	private final GeneralName requestorName;

	private final List<CertID> certIDs = new ArrayList<CertID>();

	private final List<X509Extension> extensions = new ArrayList<X509Extension>();

	public TBSRequest(org.bouncycastle.asn1.ocsp.TBSRequest tbs) {
		requestorName = tbs.getRequestorName() == null ? null : new GeneralName(tbs.getRequestorName());
		for (int i = 0; i < tbs.getRequestList().size(); i++) {
			certIDs.add(new CertID(org.bouncycastle.asn1.ocsp.Request.getInstance(tbs.getRequestList().getObjectAt(i)).getReqCert()));
		}
		if (tbs.getRequestExtensions() != null) {
			for (org.bouncycastle.asn1.ASN1ObjectIdentifier oid : tbs.getRequestExtensions().getExtensionOIDs()) {
				extensions.add(new X509Extension(tbs.getRequestExtensions().getExtension(oid)));
			}
		}
	}

	TBSRequest() {
		requestorName = null;
	}

	GeneralName getRequestorName() {
		return requestorName;
	}

	void addCertID(CertID certID) {
		certIDs.add(certID);
	}

	public int getNumberOfCertIDs() {
		return certIDs.size();
	}

	public CertID getCertID(int i) {
		return certIDs.get(i);
	}

	public int getNumberOfExtensions() {
		return extensions.size();
	}

	public X509Extension getExtension(int i) {
		return extensions.get(i);
	}
}

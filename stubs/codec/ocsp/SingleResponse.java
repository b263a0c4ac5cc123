/* Replacement for the codec library (no registry serves it): the status of one CertID. */
package codec.ocsp;

import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;

public class SingleResponse {

	private final CertID id;

	private final CertStatus certStatus;

	private final Date thisUpdate;

	private final Date nextUpdate;

	public SingleResponse(CertID id, CertStatus certStatus, Date thisUpdate, Date nextUpdate) {
		this.id = id;
		this.certStatus = certStatus;
		this.thisUpdate = thisUpdate;
		this.nextUpdate = nextUpdate;
	}

	public CertID getID() {
		return id;
	}

	public CertStatus getCertStatus() {
		return certStatus;
	}

	public Date getThisUpdate() {
		return thisUpdate;
	}

	public Date getNextUpdate() {
		return nextUpdate;
	}

	public org.bouncycastle.asn1.ocsp.SingleResponse toASN1() {
		return new org.bouncycastle.asn1.ocsp.SingleResponse(id.toASN1(), certStatus.toASN1(), new ASN1GeneralizedTime(thisUpdate),
				nextUpdate == null ? null : new ASN1GeneralizedTime(nextUpdate), (org.bouncycastle.asn1.x509.Extensions) null);
	}
}

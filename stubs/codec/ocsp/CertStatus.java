/* Replacement for the codec library (no registry serves it): a certificate's status, 0 good, 1 revoked, 2 unknown. */
package codec.ocsp;

import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.ocsp.RevokedInfo;
import org.bouncycastle.asn1.x509.CRLReason;

public class CertStatus {

	private int status;

	private Date revocationTime;

	private int reason;

	public CertStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setRevoked(Date revocationTime, int reason) {
		this.status = 1;
		this.revocationTime = revocationTime;
		this.reason = reason;
	}

	public Date getRevocationTime() {
		return revocationTime;
	}

	public org.bouncycastle.asn1.ocsp.CertStatus toASN1() {
		if (status == 1) {
			return new org.bouncycastle.asn1.ocsp.CertStatus(
					new RevokedInfo(new ASN1GeneralizedTime(revocationTime), CRLReason.lookup(reason)));
		}
		if (status == 0) {
			return new org.bouncycastle.asn1.ocsp.CertStatus();
		}
		return new org.bouncycastle.asn1.ocsp.CertStatus(2, DERNull.INSTANCE);
	}
}

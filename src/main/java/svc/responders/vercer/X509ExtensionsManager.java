/*
 * Checks a certificate's private key usage period against the current time: an error when now lies
 * outside it, null when it lies inside or the extension is absent.
 */
package svc.responders.vercer;

import codec.x509.X509Certificate;

import java.util.Date;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PrivateKeyUsagePeriod;

import svc.common.errors.ErrorTypes;
import svc.common.errors.SVCError;

/**
 * Controles des extensions X.509 d'un certificat.
 */
public class X509ExtensionsManager {

	/** Une erreur si la date courante est hors de la privateKeyUsagePeriod du certificat, null sinon. */
	public static SVCError checkPrivateKeyUsagePeriod(X509Certificate cert) {
		byte[] ext = cert.getExtensionValue(Extension.privateKeyUsagePeriod.getId());
		if (ext == null) {
			return null;
		}
		// The extension value comes wrapped in an OCTET STRING, which is peeled off before the
		// period itself is parsed.
		PrivateKeyUsagePeriod period = PrivateKeyUsagePeriod.getInstance(ASN1OctetString.getInstance(ext).getOctets());
		Date now = new Date();
		try {
			// Either bound may be missing; only a present bound is tested.
			if ((period.getNotBefore() != null && now.before(period.getNotBefore().getDate()))
					|| (period.getNotAfter() != null && now.after(period.getNotAfter().getDate()))) {
				return ErrorTypes.VERCER_PRIVATEKEYUSAGEPERIOD_NOT_CONFORM;
			}
		} catch (java.text.ParseException e) {
			return ErrorTypes.VERCER_PRIVATEKEYUSAGEPERIOD_NOT_CONFORM;
		}
		return null;
	}
}

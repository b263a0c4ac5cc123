/*
 * Pairs one CA of a certification path with its identifier and the error found on it, and renders
 * the identifier, subject DN and serial number as a ca XML element.
 */
package svc.common.modeles.db;

import java.security.cert.X509Certificate;

import svc.common.errors.SVCError;

/**
 * Une AC d'un chemin de certification, avec l'erreur trouvee sur elle.
 */
public class Ca {

	private final String idca;

	private final X509Certificate certificate;

	private final SVCError error;

	public Ca(String idca, X509Certificate certificate, SVCError error) {
		this.idca = idca;
		this.certificate = certificate;
		this.error = error;
	}

	public SVCError getError() {
		return error;
	}

	public String toXml() {
		// The values are inserted into the XML without escaping; the subject comes from the
		// certificate's RFC 2253 name.
		return "<ca>\n<idca>" + idca + "</idca>\n<subject>" + certificate.getSubjectX500Principal().getName() + "</subject>\n<serialnumber>"
				+ certificate.getSerialNumber() + "</serialnumber>\n</ca>\n";
	}
}

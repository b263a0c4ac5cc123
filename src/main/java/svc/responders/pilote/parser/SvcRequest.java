/*
 * Wraps the svcrequest DOM element and reads its attributes and its Base64 certificate each time a
 * getter is called.
 */
package svc.responders.pilote.parser;

import codec.x509.X509Certificate;

import java.security.cert.CertificateException;
import java.util.Base64;

import org.w3c.dom.Element;

/**
 * Requete XML de validation :
 * &lt;svcrequest svcversion="1.0" trustdom="OID" validationpolicy="NOM.VERSION" [certPC="OID"] [nonce="..."]&gt;
 * &lt;certificate&gt;DER en Base64&lt;/certificate&gt;&lt;/svcrequest&gt;
 */
public class SvcRequest {

	private final Element request;

	public SvcRequest(Element request) {
		this.request = request;
	}

	private String attribute(String name) {
		// An absent attribute gives null instead of the empty string that DOM getAttribute
		// returns, so callers can tell a missing attribute from an empty one.
		return request.hasAttribute(name) ? request.getAttribute(name) : null;
	}

	public String getTrustdom() {
		return attribute("trustdom");
	}

	public String getValidationpolicy() {
		return attribute("validationpolicy");
	}

	public String getSvcversion() {
		return attribute("svcversion");
	}

	public String getCertPC() {
		return attribute("certPC");
	}

	public String getNonce() {
		return attribute("nonce");
	}

	public X509Certificate getX509Certificate() throws CertificateException {
		// getElementsByTagName searches all descendants, so a certificate element at any depth
		// counts, and only the first one found is decoded.
		if (request.getElementsByTagName("certificate").getLength() == 0) {
			throw new CertificateException("certificat absent de la requete");
		}
		try {
			// The text is trimmed and MIME-decoded, so line breaks inside the Base64 are skipped.
			return new X509Certificate(Base64.getMimeDecoder().decode(request.getElementsByTagName("certificate").item(0).getTextContent().trim()));
		} catch (IllegalArgumentException e) {
			// Bad Base64 is rethrown as CertificateException, so callers handle a single exception
			// type for a missing certificate and a malformed one.
			throw new CertificateException(e.getMessage());
		}
	}
}

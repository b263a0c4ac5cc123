/*
 * Plain stand-in for the PRIS certificate-profile library (no registry serves it): it checks that the
 * input is a certificate and that the category is one it handles, not the PRIS profile rules themselves.
 */
package BV.validation;

import BV.parsing.PrisProperties;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Vector;

public class Validation {

	/**
	 * @param der the DER certificate
	 * @param types one Integer: 1 for a CA, 0 for an end entity
	 * @return 0 when the certificate passes, else a RETURN_CODE value
	 */
	public static int check(byte[] der, Vector types, PrisProperties pp, Object options) {
		try {
			CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
		} catch (CertificateException e) {
			return RETURN_CODE.UNRECOGNIZED_INPUT_FORMAT.getValue();
		}
		if (pp.category == null || pp.category.equals("PRIS v1") || pp.category.equals("Indeterminé")) {
			return RETURN_CODE.CATEGORY_NOT_HANDLED.getValue();
		}
		return RETURN_CODE.OK.getValue();
	}
}

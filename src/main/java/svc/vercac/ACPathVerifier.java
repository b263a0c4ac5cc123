/*
 * Walks from a CA certificate up to its self-signed root through the CA certificates read from the
 * front-office database, tags each step with an SVCError, then reduces the walk to one error. A
 * parent is found by matching the issuer name to another CA's subject. Each step checks validity,
 * the parent's signature and whether revoked_certificate lists it under the parent.
 */
package svc.vercac;

import codec.x509.X509Certificate;

import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

import svc.common.errors.ErrorTypes;
import svc.common.errors.SVCError;
import svc.common.modeles.db.Ca;
import svc.common.modeles.db.ValidationPolicy;
import svc.common.tools.DBSource;
import svc.crl2db.CAManager;

/**
 * Verification du chemin de certification d'une AC jusqu'a sa racine.
 */
public class ACPathVerifier {

	private static Logger logger = Logger.getLogger(ACPathVerifier.class);

	/**
	 * Le chemin de l'AC caId jusqu'a la racine, chaque Ca portant l'erreur trouvee sur elle
	 * (validite, signature par l'AC superieure, revocation par celle-ci) ; vide si la base est injoignable.
	 */
	public static Vector getAcPathVector(String caId, String idvp, String version, String trustdom) {
		Vector path = new Vector();
		Connection con = DBSource.getFrontOfficeConnection();
		if (con == null) {
			return path;
		}
		try {
			Map<String, X509Certificate> cas = CAManager.getCAs(con);
			String id = caId;
			while (id != null) {
				X509Certificate cert = cas.get(id);
				String parentId = null;
				SVCError error = null;
				// A self-signed certificate is its own parent, so the loop ends right after
				// checking it.
				if (cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
					parentId = id;
				} else {
					// If several CAs bear the issuer name, the last one the map yields becomes the
					// parent.
					for (Map.Entry<String, X509Certificate> ca : cas.entrySet()) {
						if (ca.getValue().getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
							parentId = ca.getKey();
						}
					}
				}
				try {
					cert.checkValidity();
				} catch (GeneralSecurityException e) {
					error = ErrorTypes.VERCAC_AC_EXPIRED;
				}
				// An unknown issuer replaces an expiry error set just above.
				if (parentId == null) {
					error = ErrorTypes.VERCAC_UNKNOWN_AC;
				} else if (error == null) {
					try {
						cert.verify(cas.get(parentId).getPublicKey());
						if (isRevoked(con, parentId, cert)) {
							error = ErrorTypes.VERCAC_AC_REVOKED;
						}
					} catch (GeneralSecurityException e) {
						error = ErrorTypes.VERCAC_SIGNATURE_INCORRECT;
					}
				}
				path.add(new Ca(id, cert, error));
				// The walk stops at the root, at an unknown issuer or at the first error, so only
				// the last Ca of the path can carry an error.
				id = (parentId == null || parentId.equals(id) || error != null) ? null : parentId;
			}
		} catch (SQLException e) {
			logger.error("lecture du chemin de l'AC " + caId, e);
			// Clearing the path turns a database failure into VERCAC_INTERNAL_ERROR in
			// checkAcPathErrors.
			path.clear();
		} finally {
			DBSource.close(con);
		}
		return path;
	}

	/** La premiere erreur du chemin, ou null s'il est valide. */
	public static SVCError checkAcPathErrors(Vector path) {
		if (path.isEmpty()) {
			return ErrorTypes.VERCAC_INTERNAL_ERROR;
		}
		for (Object ca : path) {
			if (((Ca) ca).getError() != null) {
				return ((Ca) ca).getError();
			}
		}
		return null;
	}

	public static boolean isAcPathValidForUserCert(String caId, ValidationPolicy pol, String trustdom) {
		return caId != null && checkAcPathErrors(getAcPathVector(caId, pol.getIdvp(), pol.getVersion(), trustdom)) == null;
	}

	private static boolean isRevoked(Connection con, String idca, X509Certificate cert) throws SQLException {
		try (PreparedStatement ps = DBSource.prepare(con, "SELECT 1 FROM revoked_certificate WHERE idca = ? AND serial_number = ?", idca,
				cert.getSerialNumber().toString())) {
			// Any row for the parent CA id and the serial in decimal counts as revoked.
			return ps.executeQuery().next();
		}
	}
}

package svc.responders.valrev;

import codec.ocsp.CertID;
import codec.ocsp.CertStatus;
import codec.ocsp.OCSPException;
import codec.ocsp.SingleResponse;
import codec.ocsp.TBSRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import svc.common.tools.DBSource;
import svc.crl2db.CAManager;

/**
 * Etat de revocation des certificats, d'apres les LCR chargees en base.
 */
public class RevocationChecker {

	private static Logger logger = Logger.getLogger(RevocationChecker.class);

	/**
	 * Une SingleResponse par CertID : revoque s'il est dans la table revoked_certificate de son AC,
	 * inconnu si son AC n'est pas en base, bon sinon.
	 * @exception OCSPException "OCSPRequestException" pour une requete sans CertID, "tryLater" si la base est injoignable
	 */
	public static List validate(TBSRequest treq) throws OCSPException {
		// Checked before a connection is taken, so an empty request leaves nothing to close.
		if (treq.getNumberOfCertIDs() == 0) {
			throw new OCSPException("OCSPRequestException");
		}
		List responses = new ArrayList();
		Connection con = DBSource.getFrontOfficeConnection();
		// A missing connection gives tryLater, the same answer as an SQL failure below.
		if (con == null) {
			throw new OCSPException("tryLater");
		}
		try {
			for (int i = 0; i < treq.getNumberOfCertIDs(); i++) {
				CertID certID = treq.getCertID(i);
				String idca = CAManager.getIssuerCaIdfromHashCATable(certID);
				// These defaults stay when the CA row is missing or has no this_update: now, and
				// no nextUpdate.
				Date thisUpdate = new Date();
				Date nextUpdate = null;
				// OCSP status 2, unknown, is kept only when the issuer CA is not found.
				CertStatus status = new CertStatus(2);
				if (idca != null) {
					// For a known CA the status is good (0) unless a revocation row is found
					// below.
					status = new CertStatus(0);
					try (PreparedStatement ps = DBSource.prepare(con, "SELECT this_update, next_update FROM ca WHERE idca = ?", idca)) {
						ResultSet rs = ps.executeQuery();
						// Only a non-null this_update replaces both dates, so next_update is never
						// taken on its own.
						if (rs.next() && rs.getTimestamp(1) != null) {
							thisUpdate = rs.getTimestamp(1);
							nextUpdate = rs.getTimestamp(2);
						}
					}
					// The serial is matched as its decimal string, and only the first matching row
					// is used.
					try (PreparedStatement ps = DBSource.prepare(con, "SELECT revocation_time, reason FROM revoked_certificate WHERE idca = ? AND serial_number = ?",
							idca, certID.getSubjectSerialNumber().toString())) {
						ResultSet rs = ps.executeQuery();
						if (rs.next()) {
							status.setRevoked(rs.getTimestamp(1), rs.getInt(2));
						}
					}
				}
				responses.add(new SingleResponse(certID, status, thisUpdate, nextUpdate));
			}
		} catch (SQLException e) {
			// One SQL failure drops every answer built so far, and the whole request becomes
			// tryLater.
			logger.error("lecture des revocations impossible", e);
			throw new OCSPException("tryLater");
		} finally {
			// Closes the connection on every path, including the thrown OCSPException.
			DBSource.close(con);
		}
		return responses;
	}

	/** Date du dernier telechargement de la LCR de l'AC de ce DN, ou null. */
	public static Date getACLastDownloadTime(String dn) {
		return downloadTime("SELECT download_time FROM ca WHERE idca = ?", CAManager.getCaID(dn));
	}

	/** Date du telechargement de la LCR qui a revoque ce numero de serie de l'AC de ce DN, ou null. */
	public static Date getLcrDownloadTime(String dn, String serialNumber) {
		return downloadTime("SELECT download_time FROM revoked_certificate WHERE idca = ? AND serial_number = ?", CAManager.getCaID(dn),
				serialNumber);
	}

	/**
	 * Any SQLException or RuntimeException is logged and gives null, so callers cannot tell a
	 * failure from a missing row.
	 */
	private static Date downloadTime(String sql, String... args) {
		Connection con = DBSource.getFrontOfficeConnection();
		try (PreparedStatement ps = DBSource.prepare(con, sql, args)) {
			ResultSet rs = ps.executeQuery();
			// Only the first row is read.
			return rs.next() ? rs.getTimestamp(1) : null;
		} catch (SQLException | RuntimeException e) {
			logger.error("lecture de la date de telechargement impossible", e);
			return null;
		} finally {
			DBSource.close(con);
		}
	}
}

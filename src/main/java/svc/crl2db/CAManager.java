package svc.crl2db;

import codec.ocsp.CertID;
import codec.ocsp.OCSPException;
import codec.x509.X509Certificate;

import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import svc.common.tools.DBSource;

/**
 * Acces aux AC de la table ca, reconnues par le DN sujet ou les empreintes de leur certificat.
 */
public class CAManager {

	private static Logger logger = Logger.getLogger(CAManager.class);

	/** Les certificats des AC, par identifiant. */
	public static Map<String, X509Certificate> getCAs(Connection con) throws SQLException {
		// A LinkedHashMap keeps row order, so lookups return the first match in that order. With
		// no ORDER BY, that order is up to the database.
		Map<String, X509Certificate> cas = new LinkedHashMap<String, X509Certificate>();
		try (Statement st = con.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT idca, certificate FROM ca");
			while (rs.next()) {
				try {
					// The MIME decoder accepts line breaks in the stored Base64. A row that fails
					// to decode is skipped, not fatal. A repeated idca keeps the last row.
					cas.put(rs.getString(1), new X509Certificate(Base64.getMimeDecoder().decode(rs.getString(2))));
				} catch (CertificateException | IllegalArgumentException e) {
					logger.error("certificat illisible pour l'AC " + rs.getString(1), e);
				}
			}
		}
		return cas;
	}

	/** L'identifiant de l'AC dont le DN sujet est dn (sans tenir compte de la casse), ou null. */
	public static String getCaID(String dn) {
		Connection con = DBSource.getFrontOfficeConnection();
		try {
			// With no connection, getCAs fails on the null connection inside findBySubject, which
			// logs it and returns null.
			Map.Entry<String, X509Certificate> ca = findBySubject(con, dn);
			return ca == null ? null : ca.getKey();
		} finally {
			DBSource.close(con);
		}
	}

	/** L'identifiant de l'AC dont le nom et la cle ont les empreintes du CertID, ou null. */
	public static String getIssuerCaIdfromHashCATable(CertID certID) {
		Connection con = DBSource.getFrontOfficeConnection();
		try {
			// Reads and parses the whole ca table on each call.
			for (Map.Entry<String, X509Certificate> ca : getCAs(con).entrySet()) {
				if (certID.matchesIssuer(ca.getValue())) {
					return ca.getKey();
				}
			}
		} catch (SQLException | OCSPException | RuntimeException e) {
			logger.error("getIssuerCaIdfromHashCATable", e);
		} finally {
			DBSource.close(con);
		}
		return null;
	}

	/** Le certificat de l'AC dont le DN sujet est dn, ou null. */
	public static X509Certificate getCertificateCA(Connection con, String dn) {
		Map.Entry<String, X509Certificate> ca = findBySubject(con, dn);
		return ca == null ? null : ca.getValue();
	}

	/** L'AC dont le DN sujet est dn (sans tenir compte de la casse), ou null. */
	private static Map.Entry<String, X509Certificate> findBySubject(Connection con, String dn) {
		try {
			for (Map.Entry<String, X509Certificate> ca : getCAs(con).entrySet()) {
				// The comparison is exact apart from case, so the same DN written differently
				// (spacing, attribute order) does not match.
				if (ca.getValue().getSubjectDN().toString().equalsIgnoreCase(dn)) {
					return ca;
				}
			}
		} catch (SQLException | RuntimeException e) {
			logger.error("recherche de l'AC " + dn, e);
		}
		return null;
	}

	public static X509Certificate getCACertificateFromDB(String dn) {
		Connection con = DBSource.getFrontOfficeConnection();
		try {
			return getCertificateCA(con, dn);
		} finally {
			DBSource.close(con);
		}
	}
}

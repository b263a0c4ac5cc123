package svc.common.modeles.db;

import BV.parsing.PrisProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import svc.common.tools.DBSource;

/**
 * Lecture des politiques de certification (PC) en base.
 */
public class CertificatePolicyManager {

	/** L'OID de la PC par defaut de l'AC, ou null. */
	public static String getDefaultCP(String idca) throws SQLException {
		// If several rows are flagged default, the first row the database returns wins.
		return query("SELECT oid FROM certificate_policy WHERE idca = ? AND is_default", idca);
	}

	/** Vrai si la PC de l'AC est autorisee par la PV. */
	public static boolean isAutorisedCP(String oid, String idca, String idvp) throws SQLException {
		// True as soon as one joined row exists.
		return query("SELECT cp.oid FROM certificate_policy cp JOIN pv_certificate_policy a ON a.oid = cp.oid"
				+ " WHERE cp.oid = ? AND cp.idca = ? AND a.idvp = ?", oid, idca, idvp) != null;
	}

	/** Les proprietes PRIS de la PC, ou null si elle n'en a pas. */
	public static PrisProperties getPCParam(String oid) throws SQLException {
		// Null covers both an unknown PC and a PC with no category.
		String category = query("SELECT category FROM certificate_policy WHERE oid = ? AND category IS NOT NULL", oid);
		return category == null ? null : new PrisProperties(category);
	}

	/**
	 * Returns only the first column of the first row, or null when there is none. The connection
	 * is always closed, and a missing connection becomes an SQLException.
	 */
	private static String query(String sql, String... args) throws SQLException {
		Connection con = DBSource.getFrontOfficeConnection();
		if (con == null) {
			throw new SQLException("base front office injoignable");
		}
		try (PreparedStatement ps = DBSource.prepare(con, sql, args)) {
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			DBSource.close(con);
		}
	}
}

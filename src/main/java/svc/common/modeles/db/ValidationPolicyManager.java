/*
 * Reads one validation policy from the front office database. A query on validation_policy selects
 * the row, then a second query on the same connection loads its pv_param rows into the
 * ValidationPolicy's parameter map.
 */
package svc.common.modeles.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import svc.common.tools.DBSource;

/**
 * Lecture des politiques de validation en base.
 */
public class ValidationPolicyManager {

	private static Logger logger = Logger.getLogger(ValidationPolicyManager.class);

	/**
	 * The column order fixes the indexes that find reads: 1 is idvp, 2 is version, and 3 to 6 are
	 * the vercer, valrev, vercac and sigrep flags.
	 */
	private static final String PV_COLUMNS = "SELECT vp.idvp, vp.version, vp.vercer, vp.valrev, vp.vercac, vp.sigrep FROM validation_policy vp ";

	/** La PV par defaut du domaine de confiance, ou null. */
	public static ValidationPolicy findDefaultValidationPolicy(String trustDomainOid) {
		// Unlike findValidationPolicy, this method logs database errors and returns null, so null
		// means either no default policy or an unreachable database.
		try {
			return find(PV_COLUMNS + "JOIN trust_domain td ON td.default_idvp = vp.idvp WHERE td.oid = ?", trustDomainOid);
		} catch (SQLException e) {
			logger.error("lecture de la pv par defaut du domaine " + trustDomainOid, e);
			return null;
		}
	}

	/** La derniere version de la PV de ce nom dans le domaine de confiance, ou null. */
	public static ValidationPolicy findValidationPolicy(String trustdom, String name) throws SQLException {
		// The descending version order puts the highest version first, and find keeps only the
		// first row.
		return find(PV_COLUMNS + "WHERE vp.trust_domain = ? AND vp.name = ? ORDER BY vp.version DESC", trustdom, name);
	}

	private static ValidationPolicy find(String sql, String... args) throws SQLException {
		Connection con = DBSource.getFrontOfficeConnection();
		if (con == null) {
			throw new SQLException("base front office injoignable");
		}
		try (PreparedStatement ps = DBSource.prepare(con, sql, args)) {
			ResultSet rs = ps.executeQuery();
			// When no row matches, null is returned and no parameter query runs.
			if (!rs.next()) {
				return null;
			}
			String idvp = rs.getString(1);
			Map<String, String> params = new HashMap<String, String>();
			// Runs before the finally block closes the connection, because the parameter query
			// uses the same connection.
			try (PreparedStatement pp = DBSource.prepare(con, "SELECT name, val FROM pv_param WHERE idvp = ?", idvp)) {
				ResultSet prs = pp.executeQuery();
				while (prs.next()) {
					params.put(prs.getString(1), prs.getString(2));
				}
			}
			return new ValidationPolicy(idvp, rs.getString(2), rs.getBoolean(3), rs.getBoolean(4), rs.getBoolean(5), rs.getBoolean(6), params);
		} finally {
			DBSource.close(con);
		}
	}
}

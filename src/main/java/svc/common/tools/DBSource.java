/*
 * Hands out front office connections from the datasource bound under EJBParams.DGI_DATASOURCE,
 * builds prepared statements with string parameters, and closes connections while logging any
 * failure. The callers shown take a connection, prepare statements on it and close it in their own
 * finally block.
 */
package svc.common.tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

import svc.responders.ejbservice.EJBParams;

/**
 * Connexions a la base front office.
 */
public class DBSource {

	private static Logger logger = Logger.getLogger(DBSource.class);

	/** Une connexion, ou null si la base est injoignable. */
	public static Connection getFrontOfficeConnection() {
		try {
			// Each call does a fresh JNDI lookup; naming and SQL failures are both logged and both
			// end in null.
			return ((DataSource) new InitialContext().lookup(EJBParams.DGI_DATASOURCE)).getConnection();
		} catch (NamingException e) {
			logger.error("datasource introuvable : " + EJBParams.DGI_DATASOURCE, e);
		} catch (SQLException e) {
			logger.error("connexion a la base impossible", e);
		}
		return null;
	}

	/** La requete sql, ses parametres poses dans l'ordre. */
	public static PreparedStatement prepare(Connection con, String sql, String... args) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			// JDBC parameters are numbered from 1, so args[0] fills the first ? placeholder; every
			// value is bound as a string.
			ps.setString(i + 1, args[i]);
		}
		return ps;
	}

	public static void close(Connection con) {
		// Accepts null so callers can close a connection they never obtained.
		if (con != null) {
			try {
				con.close();
			} catch (SQLException e) {
				logger.warn("fermeture de connexion", e);
			}
		}
	}
}

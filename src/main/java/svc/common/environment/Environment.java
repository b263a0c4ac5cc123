package svc.common.environment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Parametres de config_appli.properties (classpath) ; une propriete systeme de meme nom l'emporte.
 */
public class Environment {

	private static Logger logger = Logger.getLogger(Environment.class);

	private static Environment instance;

	private final Properties props = new Properties();

	private Environment() {
		// A missing file is not an error: props stays empty and only system properties answer.
		try (InputStream in = Environment.class.getResourceAsStream("/config_appli.properties")) {
			if (in != null) {
				props.load(in);
			}
		} catch (IOException e) {
			logger.error("lecture de config_appli.properties impossible", e);
		}
	}

	/**
	 * Loaded once, so later edits to the file are not seen until restart.
	 */
	public static synchronized Environment getInstance() {
		if (instance == null) {
			instance = new Environment();
		}
		return instance;
	}

	public String getProperty(String key) {
		// The system property wins. The result is null when neither source has the key.
		return System.getProperty(key, props.getProperty(key));
	}

	/** Prefixe OID des domaines de confiance, auquel on ajoute le domaine d'une requete OCSP. */
	public String getOIDTrustDom() {
		return getProperty("oid.trustdom");
	}

	/** Versions du protocole XML supportees. */
	public String getSupportedXmlRequestVersion() {
		return getProperty("xmlrequest.versions");
	}

	/** Identifiant de la PV utilisee pour les certificats du SVCadmin. */
	public String getIdPvSvcAdmin() {
		return getProperty("idpv.svcadmin");
	}
}

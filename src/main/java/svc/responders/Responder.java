/*
 * Command-line entry point that boots an embedded OpenEJB container, binds its H2 datasource under
 * a second JNDI name and runs schema.sql. It then passes one OCSP or XML request file to
 * PiloteService and writes the response body to a file. start runs before either service call.
 */
package svc.responders;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.ContainerSystem;
import org.h2.tools.RunScript;

import svc.responders.ejbservice.PiloteService;
import svc.responders.objects.PiloteResponse;

/**
 * Demarrage : conteneur EJB embarque (OpenEJB), datasource H2 sous le nom de EJBParams.DGI_DATASOURCE,
 * tables de schema.sql, puis une requete OCSP ou XML passee au pilote.
 */
public class Responder {

	/** Reglages par defaut du conteneur et de la datasource ; une propriete systeme deja posee l'emporte. */
	private static final String[][] SETTINGS = { { Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory" },
			{ "openejb.jndiname.format", "{ejbName}" }, { "openejb.localcopy", "false" },
			{ "DGIOracleDS", "new://Resource?type=DataSource" }, { "DGIOracleDS.JdbcDriver", "org.h2.Driver" },
			{ "DGIOracleDS.JdbcUrl", "jdbc:h2:./svc" }, { "DGIOracleDS.UserName", "sa" }, { "DGIOracleDS.Password", "" } };

	/**
	 * Set only after the schema script has run, so a start that throws can be retried by a later
	 * call.
	 */
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		for (String[] setting : SETTINGS) {
			// Properties already set are left unchanged, so a -D option can override the context
			// factory or the H2 URL, user or password.
			if (System.getProperty(setting[0]) == null) {
				System.setProperty(setting[0], setting[1]);
			}
		}
		// This lookup through the local context factory makes OpenEJB start, and the
		// ContainerSystem access below depends on that.
		new InitialContext().lookup("SesPilote");
		Context root = SystemInstance.get().getComponent(ContainerSystem.class).getJNDIContext();
		DataSource ds = (DataSource) root.lookup("openejb/Resource/DGIOracleDS");
		// Binds the datasource again at the root under the bare name DGIOracleDS, so a lookup of
		// that plain name finds it.
		root.bind("DGIOracleDS", ds);
		try (Connection con = ds.getConnection();
				Reader schema = new InputStreamReader(Responder.class.getResourceAsStream("/schema.sql"), StandardCharsets.UTF_8)) {
			// The script runs once per process, on the first start, against the file database
			// ./svc unless that setting is overridden.
			RunScript.execute(con, schema);
		}
		started = true;
	}

	public static void main(String[] args) throws Exception {
		// Needs at least the mode, input and output; any other case prints the usage line and
		// exits with status 2.
		if (args.length < 3 || !(args[0].equals("ocsp") || args[0].equals("xml"))) {
			System.err.println("usage: ocsp REQUEST.der RESPONSE.der [DOMAINE] | xml REQUEST.xml RESPONSE.xml");
			System.exit(2);
		}
		start();
		PiloteResponse response;
		try (InputStream in = new FileInputStream(args[1])) {
			if (args[0].equals("ocsp")) {
				// The optional fourth argument is passed as the domain, or null without it; the
				// client address and port are fixed to localhost and 0.
				response = new PiloteService().ocspRequest(in, "localhost", 0, args.length > 3 ? args[3] : null);
			} else {
				response = new PiloteService().xmlRequest(in, "localhost", 0);
			}
		}
		// A null response exits with status 1; success exits with 0 after the body is written.
		if (response == null) {
			System.err.println("echec de l'appel au pilote");
			System.exit(1);
		}
		Files.write(Paths.get(args[2]), response.getBody());
		System.out.println(response.getContentType() + " : " + args[2]);
		System.exit(0);
	}
}

/*
 * Wraps the remote SesPilote bean: the constructor looks up its home through EJBHomeFactory and
 * creates one bean instance, and each request method forwards to that instance. Lookup or creation
 * failures escape the constructor as a RuntimeException, while remote failures during a request
 * are logged and turned into a null result.
 */
package svc.responders.ejbservice;

import java.io.InputStream;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

import svc.common.ejb.EJBHomeFactory;
import svc.common.snmp.SnmpTrapper;
import svc.responders.objects.PiloteResponse;
import svc.responders.pilote.ejb.SesPilote;
import svc.responders.pilote.ejb.SesPiloteHome;

/**
 * objet utilise pour appeler simplement l'ejb SesPilote
 */
public class PiloteService {

	private SesPilote pilote = null;

	private static Logger logger = Logger.getLogger(PiloteService.class);

	public PiloteService() {

		init();

	}

	private void init() {
		try {
			EJBHomeFactory ejbHomeFactory = EJBHomeFactory.getInstance();
			SesPiloteHome sesPiloteHome = (SesPiloteHome) ejbHomeFactory.lookupHome(EJBParams.SES_PILOTE, SesPiloteHome.class);
			pilote = sesPiloteHome.create();

		} catch (NamingException e) {
			throw new RuntimeException(e.getMessage());
		} catch (CreateException e) {
			throw new RuntimeException(e.getMessage());
		} catch (RemoteException e) {
			throw new RuntimeException(e.getMessage());
		} finally {
			// Runs whether or not an exception is leaving the try; a still-null field means lookup
			// or create failed, so it is logged and an SNMP trap sent before the RuntimeException
			// propagates.
			if (pilote == null) {
				logger.error("echec de lookup/create de l'ejb pilote");
				(new SnmpTrapper()).trap("SVCResponder", "connexionpilote", 2);
			}
		}

	}

	/**
	 * Callers must handle null, which is returned when the remote call throws.
	 */
	public PiloteResponse ocspRequest(InputStream ocsp_request, String address, int filter, String domaine) {
		PiloteResponse retour=null;
		try{
			retour=pilote.ocspRequest(ocsp_request, address, filter, domaine);
		}catch(RemoteException e){
			logger.error(e,e);
		}
		return retour;
		
	}

	public PiloteResponse xmlRequest(InputStream xml_request, String address, int filter) {
		PiloteResponse retour=null;
		try{
			retour=pilote.xmlRequest(xml_request, address, filter);
		}catch(RemoteException e){
			logger.error(e,e);
		}
		return retour;
	}

}

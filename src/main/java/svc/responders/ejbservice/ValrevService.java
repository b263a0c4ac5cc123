/*
 * Gives SesPiloteBean a plain-Java handle on the remote SesValrev bean, looked up and created once
 * per wrapper instance in the constructor. Each method forwards one request; a RemoteException is
 * logged and null returned instead of being thrown.
 */
package svc.responders.ejbservice;

import codec.ocsp.OCSPRequest;
import codec.ocsp.OCSPResponse;
import codec.x509.X509Certificate;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

import svc.common.ejb.EJBHomeFactory;
import svc.common.modeles.db.ValidationPolicy;
import svc.common.snmp.SnmpTrapper;
import svc.responders.objects.XmlModuleResponse;
import svc.responders.valrev.ejb.SesValrev;
import svc.responders.valrev.ejb.SesValrevHome;

/**
 * objet utilise pour appeler simplement le SesValrev
 */
public class ValrevService {

	private SesValrev valrev = null;

	private static Logger logger = Logger.getLogger(ValrevService.class);

	public ValrevService() {

		init();

	}

	private void init() {
		try {
			EJBHomeFactory ejbHomeFactory = EJBHomeFactory.getInstance();
			SesValrevHome sesValrevHome = (SesValrevHome) ejbHomeFactory.lookupHome(EJBParams.SES_VALREV, SesValrevHome.class);
			valrev = sesValrevHome.create();

		} catch (NamingException e) {
			throw new RuntimeException(e.getMessage());
		} catch (CreateException e) {
			throw new RuntimeException(e.getMessage());
		} catch (RemoteException e) {
			throw new RuntimeException(e.getMessage());
		} finally {
			// Also reached while an exception is on its way out: a null field means lookup or
			// create failed, which is logged and reported as an SNMP trap before the
			// RuntimeException propagates.
			if (valrev == null) {
				logger.error("echec de lookup/create de l'ejb valrev");
				(new SnmpTrapper()).trap("SVCResponder", "connexionvalrev", 2);
			}
		}

	}

	/**
	 * SesPiloteBean.ocspRequest answers a null result here with its internal-error response.
	 */
	public OCSPResponse getOCSPResponse(OCSPRequest request) {
		OCSPResponse response = null;
		try {
			response = valrev.getOCSPResponse(request);
		} catch (RemoteException e) {
			logger.error("getOCSPResponse", e);
		}
		return response;
	}

	/**
	 * A null result is left out of the module status list built by SesPiloteBean.xmlRequest.
	 */
	public XmlModuleResponse getXmlOCSPResponse(X509Certificate certificat, ValidationPolicy valpol) {
		XmlModuleResponse response = null;
		try {
			response = valrev.getXmlOCSPResponse(certificat, valpol);
		} catch (RemoteException e) {
			logger.error("getOCSPResponse", e);
		}
		return response;
	}

}

/*
 * Gives SesPiloteBean a plain-Java handle on the remote SesVercac bean, looked up and created once
 * per wrapper instance in the constructor. Both methods forward to that bean; a RemoteException is
 * logged and null returned, so every caller must treat null as a failed call.
 */
package svc.responders.ejbservice;

import codec.ocsp.CertID;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

import svc.common.ejb.EJBHomeFactory;
import svc.common.modeles.db.ValidationPolicy;
import svc.common.snmp.SnmpTrapper;
import svc.responders.objects.XmlModuleResponse;
import svc.responders.vercac.ejb.SesVercac;
import svc.responders.vercac.ejb.SesVercacHome;

/**
 * objet utilise pour appeler simplement l'ejb SesVercac
 */
public class VercacService {

	private SesVercac vercac = null;

	private static Logger logger = Logger.getLogger(VercacService.class);

	public VercacService() {

		init();

	}

	private void init() {
		try {
			EJBHomeFactory ejbHomeFactory = EJBHomeFactory.getInstance();
			SesVercacHome sesVercacHome = (SesVercacHome) ejbHomeFactory.lookupHome(EJBParams.SES_VERCAC, SesVercacHome.class);
			vercac = sesVercacHome.create();

		} catch (NamingException e) {
			throw new RuntimeException(e.getMessage());
		} catch (CreateException e) {
			throw new RuntimeException(e.getMessage());
		} catch (RemoteException e) {
			throw new RuntimeException(e.getMessage());
		} finally {
			// Reached on both normal and exceptional exit; a null field means lookup or create
			// failed, which is logged and sent as an SNMP trap before the RuntimeException leaves
			// the constructor.
			if (vercac == null) {
				logger.error("echec de lookup/create de l'ejb vercac");
				(new SnmpTrapper()).trap("SVCResponder", "connexionvercac", 2);
			}
		}

	}

	/**
	 * Null on RemoteException, which the OCSP path answers with an internal error.
	 */
	public Boolean isValidPathOCSPMode(CertID certid, ValidationPolicy validationPolicy, String requestor) {
		Boolean result=null;
		try{
			result=vercac.isValidPathOCSPMode(certid, validationPolicy, requestor);
		}catch (RemoteException e) {
			logger.error(e,e);
		}
		return result;
	}

	/**
	 * Called from SesPiloteBean.xmlRequest with the certificate's issuer DN, only when no earlier
	 * module reported an error; a null result is left out of the status list.
	 */
	public XmlModuleResponse xmlValidPath(String issuerDN, ValidationPolicy valPol, String trustdom) {
		XmlModuleResponse result=null;
		try{
			result=vercac.xmlValidPath(issuerDN, valPol, trustdom);
		}catch (RemoteException e) {
			logger.error(e,e);
		}
		return result;
	}
}

/*
 * Gives SesPiloteBean a plain-Java handle on the remote SesVercer bean, looked up and created once
 * in the constructor. Its single method forwards a validation request and returns null, after
 * logging, when the remote call throws.
 */
package svc.responders.ejbservice;

import codec.x509.X509Certificate;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

import svc.common.ejb.EJBHomeFactory;
import svc.common.modeles.db.ValidationPolicy;
import svc.common.snmp.SnmpTrapper;
import svc.responders.objects.XmlModuleResponse;
import svc.responders.vercer.ejb.SesVercer;
import svc.responders.vercer.ejb.SesVercerHome;

/**
 * objet utilise pour appeler simplement le SesVercer
 */
public class VercerService {

	/**
	 * Unlike the sibling wrappers, this class logs through the JBoss Logger.
	 */
	private static Logger logger = Logger.getLogger(VercerService.class);

	private SesVercer vercerResponder = null;

	public VercerService() {

		init();

	}

	private void init() {
		try {
			EJBHomeFactory ejbHomeFactory = EJBHomeFactory.getInstance();
			SesVercerHome sesVercerHome = (SesVercerHome) ejbHomeFactory.lookupHome(EJBParams.SES_VERCER, SesVercerHome.class);
			vercerResponder = sesVercerHome.create();

		} catch (NamingException e) {
			throw new RuntimeException(e.getMessage());
		} catch (CreateException e) {
			throw new RuntimeException(e.getMessage());
		} catch (RemoteException e) {
			throw new RuntimeException(e.getMessage());
		} finally {
			// Runs on both success and failure; a null field means lookup or create failed, so it
			// is logged and trapped before the RuntimeException propagates.
			if (vercerResponder == null) {
				logger.error("echec de lookup/create de l'ejb vercer");
				(new SnmpTrapper()).trap("SVCResponder", "connexionvercer", 2);
			}
		}

	}

	/**
	 * SesPiloteBean.xmlRequest calls this first; a result marked in error stops the later valrev
	 * and vercac calls.
	 */
	public XmlModuleResponse validate(X509Certificate certificate, ValidationPolicy validationPolicy, String idCP) {
		XmlModuleResponse result=null;
		try{
			result=vercerResponder.validate(certificate, validationPolicy, idCP);
		}catch (RemoteException e) {
			logger.error("getOCSPResponse", e);
		}
		return result;
	}

}

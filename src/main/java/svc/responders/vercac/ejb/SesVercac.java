/*
 * Remote interface to SesVercacBean's CA path checks: a yes/no form for OCSP and an XML form.
 */
package svc.responders.vercac.ejb;

import codec.ocsp.CertID;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import svc.common.modeles.db.ValidationPolicy;
import svc.responders.objects.XmlModuleResponse;

public interface SesVercac extends EJBObject {
	 
	public boolean isValidPathOCSPMode(CertID certID,ValidationPolicy pol ,String trustdom) throws RemoteException ;
	
	 /**
	  * An issuerDN missing from the CA table yields VERCAC_UNKNOWN_AC and an empty certpath.
	  */
	 public XmlModuleResponse xmlValidPath(String issuerDN, ValidationPolicy pol,String trustdom) throws RemoteException;
}

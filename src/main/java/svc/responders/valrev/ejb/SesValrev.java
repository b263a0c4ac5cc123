package svc.responders.valrev.ejb;

import codec.ocsp.OCSPRequest;
import codec.ocsp.OCSPResponse;
import codec.x509.X509Certificate;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import svc.common.modeles.db.ValidationPolicy;
import svc.responders.objects.XmlModuleResponse;

/**
 * Remote view of the revocation service: one entry answers raw OCSP requests, the other wraps a
 * single certificate check as an XML fragment for the policy-driven mode.
 */
public interface SesValrev extends EJBObject {
	/**
	 * Returns an OCSPResponse object for a given OCSPRequest
	 * @param request the parsed OCSP request
	 * @return the OCSPResponse object for the requested certs
	 * @exception RemoteException if any communication failure has occured
	 */
	public OCSPResponse getOCSPResponse(OCSPRequest request) throws RemoteException;
	
	/**
	 * Returns an XmlModuleResponse object for a given certificate
	 * @param cert the certificate to check
	 * @param pol the validation policy
	 * @return the XmlModuleResponse describing the revocation status
	 * @exception RemoteException if any communication failure has occured
	 */
	 public XmlModuleResponse getXmlOCSPResponse(X509Certificate cert, ValidationPolicy pol) throws RemoteException;
	 
}

package svc.responders.vercac.ejb;

import codec.ocsp.CertID;

import java.util.Properties;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

import svc.common.errors.ErrorTypes;
import svc.common.errors.SVCError;
import svc.common.modeles.db.Ca;
import svc.common.modeles.db.ValidationPolicy;
import svc.crl2db.CAManager;
import svc.responders.objects.XmlModuleResponse;
import svc.vercac.ACPathVerifier;

/**
 * The SES EJB harness
 */
public class SesVercacBean implements SessionBean {

	/**
	 * A reference to the context
	 */
	private SessionContext ctx;

	/////////////////////////////////
	// PROPERTIES & RESSOURCES 
	/////////////////////////////////

	/**
	 * The session properties
	 */
	private Properties p;

	/////////////////////////////////
	// EJB LOGIC - IMPLEMENTATION
	/////////////////////////////////

	
	/**
	 * Defines the Session context
	 * @param ctx the session context
	 */
	public void setSessionContext(SessionContext ctx) {
		this.ctx = ctx;
	}
	/**
	 * No action
	 */
	public void ejbRemove() {}
	/**
	 * No action
	 */
	public void ejbActivate() {}
	/**
	 * No action
	 */
	public void ejbPassivate() {}
	/**
	 * No action
	 */
	public void ejbCreate() {}
	/**
	 * The Logger
	 */
	private static Logger logger = Logger.getLogger(SesVercacBean.class);
	/**
	 * Inmemory Debug flag to avoid too many calls to isDebug (method in Logger object)
	 */
	private static final boolean DEBUG = logger.isDebugEnabled();
	/**
	 * Inmemory Info flag to avoid too many calls to isInfoEnabled (method in Logger object)
	 */
	private static final boolean INFO = logger.isInfoEnabled();

	
	////////////////////////////////
	// PUBLIC API 
	////////////////////////////////	
	
	/**
	 * Returns true iif the CA path of the issuer of the given CertID is valid for the given policy and trust domain
	 * @param certID the CertID of the user certificate
	 * @param pol the validation policy
	 * @param trustdom the trust domain (the OCSP requestor name)
	 */
	public boolean isValidPathOCSPMode (CertID certID,ValidationPolicy pol ,String trustdom){
			// The issuer CA is found through the hash table keyed by the CertID, so the check
			// concerns the issuer's chain, not the user certificate.
			return ACPathVerifier.isAcPathValidForUserCert(CAManager.getIssuerCaIdfromHashCATable(certID),pol,trustdom);
	}

	/**
	* Returns a XMLModuleResponse object for a given CA and optionally trust domain and policy
	* This methods will be used by Valide mode
	* @param issuerDN the CA's DN looked up in the CA table
	* @param pol the validation policy
	* @param trustdom the trust domain
	*/
	
	public XmlModuleResponse xmlValidPath(String issuerDN, ValidationPolicy pol,String trustdom) {
		
		// The response starts with empty XML and is replaced on every path below.
		XmlModuleResponse x = new XmlModuleResponse("");
		SVCError moduleError = null;	
		StringBuffer responseBody = null;
		String caId = CAManager.getCaID(issuerDN);
		
		// An unknown CA DN gives VERCAC_UNKNOWN_AC without consulting the path verifier.
		if( caId == null) moduleError = ErrorTypes.VERCAC_UNKNOWN_AC;
		else {
		Vector v = ACPathVerifier.getAcPathVector(caId,pol==null ? null : pol.getIdvp(),pol==null ? null : pol.getVersion(),trustdom);
		// Errors found in the path replace the built path with an empty certpath element, so a
		// caller gets chain details only when the whole chain passes.
		moduleError = ACPathVerifier.checkAcPathErrors(v);
		responseBody = buildVercacXml(v);
		}
		
		if(moduleError!=null) {
			x.setModuleError(moduleError);
			x.setXmlSimpleResponse("<certpath>\n</certpath>\n");
		}
		else {
			x.setXmlSimpleResponse(responseBody);
		}
		return x;
	}
	/**
	 * Each vector entry must be a Ca; elements are written in vector order, and an empty vector
	 * gives just the enclosing certpath element.
	 */
	private StringBuffer buildVercacXml(Vector v ) {
		
			StringBuffer result = new StringBuffer();
			result.append("<certpath>\n");
			for(int i=0;i<v.size(); i++) {
				
				Ca check = (Ca)v.elementAt(i);
				result.append(check.toXml());
			}
			result.append("</certpath>\n");	
			return result;
	}
	
	
}

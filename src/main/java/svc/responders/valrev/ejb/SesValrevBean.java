package svc.responders.valrev.ejb;

import codec.asn1.ASN1Exception;
import codec.asn1.ASN1ObjectIdentifier;
import codec.ocsp.BasicOCSPResponse;
import codec.ocsp.CertID;
import codec.ocsp.OCSPException;
import codec.ocsp.OCSPRequest;
import codec.ocsp.OCSPResponse;
import codec.ocsp.ResponseData;
import codec.ocsp.SingleResponse;
import codec.ocsp.TBSRequest;
import codec.x509.X509Certificate;
import codec.x509.X509Extension;

import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

import svc.common.crypto.Crypto;
import svc.common.errors.ErrorTypes;
import svc.common.errors.SVCError;
import svc.common.modeles.db.ValidationPolicy;
import svc.common.snmp.SnmpTrapper;
import svc.common.tools.DBSource;
import svc.crl2db.CAManager;
import svc.responders.objects.XmlModuleResponse;
import svc.responders.valrev.RevocationChecker;

/**
 * The SES EJB harness for the OCSP service.
 * It loads the Crypto reference used for signing.
 */
public class SesValrevBean implements SessionBean {
	
	/** The permission type*/
	public static final String TYPE   = "TYPE";
	/** The crypto type*/
	public static final String CRYPTO = "CRYPTO";
	/** The http version*/
	public static final String HTTPV  = "HTTP/1.0";
	/** The formatting exception*/
	public static final String REQUEST_EXCEPTION = "OCSPRequestException";
	/** The try later exception */
	private static final String TRYLATER_EXCEPTION = "tryLater";
	/**
	 * A reference to the context
	 */
	private SessionContext ctx;

	/** A reference to the Crypto class for signing purposes */
	private Crypto crypto;

	/**
	 * Defines the Session context
	 * @param context the session context
	 */
	public void setSessionContext(SessionContext context){
		// The context must be stored before loadContext runs, because every request afterwards
		// signs through the Crypto reference fetched there.
		this.ctx = context;
		loadContext();
	}

	/**
	 * No action
	 */
	public void ejbRemove() {}

	public void ejbActivate() {}

	public void ejbPassivate() {}

	/**
	 * No action
	 *
	 */
	public void ejbCreate() {}
	/**
	 * Loads a reference to the static Crypto class
	 *
	 */
	private void loadContext() {
		// A null instance is only logged and trapped, not thrown, so the bean still deploys and
		// later calls fail on the null crypto field.
		crypto = Crypto.getInstance();
		if(crypto==null){
			logger.error("probleme d'initialisation du module de signature");
			SnmpTrapper snmp = new SnmpTrapper();
			snmp.trap("SIGREP","connexionsigrep",2);
		}
	}

	/////////////////////////////////
	// EJB LOGIC - IMPLEMENTATION
	/////////////////////////////////
	/**
	 * The Logger
	 */
	private static Logger logger = Logger.getLogger(SesValrevBean.class);
	/**
	 * Inmemory Debug flag to avoid too many calls to isDebug (method in Logger object)
	 */
	private static final boolean DEBUG = logger.isDebugEnabled();
	/**
	 * Return Code for HTTP layer
	 */
	private static final int HTTP_RETURNCODE_OK = 200;
	/**
	 * Return Code for HTTP layer
	 */
	private static final int HTTP_RETURNCODE_ERROR = 500;

	/**
	 * Returns the OCSP response for the given request
	 * @param request the parsed OCSP request
	 * @return the OCSPResponse object for the requested certs
	 */
	public OCSPResponse getOCSPResponse(OCSPRequest request) {
		
		// Errors come back as an OCSPResponse carrying an error status rather than as exceptions,
		// so HTTP callers always receive a well-formed OCSP body.
		BasicOCSPResponse basicResp;
		OCSPResponse resp=null;
		X509Extension nonce ;
		ResponseData rd;
		List statusList = null;
		Date prod = new Date();
		TBSRequest treq = request.getTBSRequest();
		
		// A request without a TBSRequest cannot be parsed further and is answered as
		// malformedRequest before any signing or database work.
		if(treq==null){
			return new OCSPResponse(OCSPResponse.malformedRequest);
		}
		
		try {
			//gestion de la demande du nonce
			nonce = getNonce(treq);
			//contrôle de la requête
			statusList = RevocationChecker.validate(treq);
			// Both responses share one production time, taken once before validation, and the
			// response data is built with the value 1.
			rd = new ResponseData(statusList,prod,crypto.getResponderName(),1);
			//inclusion des extensions (ou nonce)
			addExtensions(rd,nonce);
			
			//Créer une instance de BasicOCSPResponse 
			basicResp = new BasicOCSPResponse(rd);
			// The nonce is added before the BasicOCSPResponse wraps the data, so it is covered by
			// the response signature.
			resp = new OCSPResponse(basicResp);
		}catch(OCSPException ex) {
			//si une erreur de cet ordre se produit ca vient de la requête en elle-meme.
			String str = ex.getMessage();
			// OCSPException messages act as codes: "OCSPRequestException" maps to
			// malformedRequest, "tryLater" to tryLater, any other text to internalError; the match
			// ignores case.
			if(str.equalsIgnoreCase(SesValrevBean.REQUEST_EXCEPTION)) {
				resp = new OCSPResponse(OCSPResponse.malformedRequest);
			}
			else if(str.equalsIgnoreCase(SesValrevBean.TRYLATER_EXCEPTION)) {
				resp = new OCSPResponse(OCSPResponse.tryLater);
			}
			else resp = new OCSPResponse(OCSPResponse.internalError);
		}
		catch(IOException ex){
			// IO and ASN.1 failures are logged at warn level and reported as internalError;
			// OCSPException is not logged.
			resp = new OCSPResponse(OCSPResponse.internalError);
			logger.warn(ex.getMessage(),ex);
		}
		catch(ASN1Exception exa){
			resp = new OCSPResponse(OCSPResponse.internalError);	
			logger.warn(exa.getMessage(),exa);
		}
		return resp;
	}

	/**
	 * Add the proper extensions to the ResponseData object.
	 * The nonce parameter is optional (may be null), the noCheck extension is not.
	 */
	private void addExtensions(ResponseData rd,X509Extension nonce) {
		// The nonce is copied back only when the client sent one.
		if(nonce!=null) {
			rd.addExtension(nonce);
		}
				
		// OID 1.3.6.1.5.5.7.48.1.5 is the OCSP no-check extension; a failure to add it is logged
		// and the response is still produced without it.
		ASN1ObjectIdentifier id = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.5");
				
		try {
			X509Extension nocheck = new X509Extension();
			nocheck.setCritical(false);
			nocheck.setOID(id);
			rd.addExtension(nocheck);
		}
		catch(Exception eee) {
			logger.error("unable to add the nocheckExtension to the responseData", eee);
		}	
	}

	/**
	 * Search and return the nonce extension, if any
	 */
	private  X509Extension getNonce(TBSRequest treq) {
		X509Extension serv=null;
		
		int numExt = treq.getNumberOfExtensions();
		boolean nonceFound = false;
		
		// Only the first extension with the nonce OID 1.3.6.1.5.5.7.48.1.2 is returned; with zero
		// extensions the loop does not run and null comes back.
		for(int i=0; i<numExt && !nonceFound ; i++) {
			serv = treq.getExtension(i);
			if(serv.getOID().toString().equals("1.3.6.1.5.5.7.48.1.2")){
				nonceFound = true;
				break;
			}
		}
	
		// serv holds the last extension inspected even when none matched, so the flag, not serv,
		// decides the result.
		if(nonceFound) return serv;
		else return null;
	}
	/**
	 * Returns an XmlModuleResponse object for a given certificate
	 * This method will be used by the Valide mode
	 * @param cert the certificate to check
	 * @param pol the validation policy
	 * @return the XmlModuleResponse
	 */
	
	public XmlModuleResponse  getXmlOCSPResponse(X509Certificate cert, ValidationPolicy pol){
	    SVCError moduleError = null;
	    
	    ///////////////
	    //par defaut //
	    ///////////////
	    String responderId = this.crypto.getResponderName().getName();
	    // -1 stays as the status only when the OCSP call fails, so the XML then reports certstatus
	    // -1 together with a module error.
	    int status = -1;
	    Date thisUpdate = null;
	    Date nextUpdate = null;
	    Date revocationTime = null;
	    Date downloadTime   = null;
	    X509Certificate acCert = null;
	    
	    // The issuer CA is looked up by lower-cased issuer DN; the same lower-cased form is reused
	    // below for the download-time queries.
	    Connection con = DBSource.getFrontOfficeConnection();
	    String issuerDN_lcase = cert.getIssuerDN().toString().toLowerCase();
	    acCert = CAManager.getCertificateCA(con,issuerDN_lcase);
	    DBSource.close(con);
	    
	    // An unknown issuing CA never reaches OCSP: the policy parameter "unknown" alone decides
	    // between good (0) and revoked (1).
	    if( acCert == null )    {	
	    	if( handleUnknownStatus(pol) == 0 ) 
	    	{   
	    		status = 0;
    		} 
	    	else {   // revoqué
	    			status = 1;
	    			moduleError = ErrorTypes.VALREV_REVOQUED;	    	
	    	}
	    thisUpdate = null;
	    revocationTime = null;
	    nextUpdate = null;			    		
	    downloadTime = null;
	    }
	   
	    else {    	
	    	revocationTime = null;
	    	downloadTime = null;
			try {
				//initialisation de l'objet request 
			    OCSPRequest req = new OCSPRequest();
			    // The method builds a one-certificate request and runs it through the same OCSP
			    // path as network clients, so only response 0 is read.
			    req.addRequest(cert,acCert);	
			    //récupération de la singleresponse
			    OCSPResponse ocspResponse = getOCSPResponse(req);
			    if(ocspResponse.getStatus() == OCSPResponse.successful ) {
				   
				    //récupération le premier single response du BasicOCSPResponse
				    SingleResponse singleResponse = ocspResponse.getBasicOCSPResponse().getResponse(0);			
				    // Statuses 4 and 5 are outside the three standard OCSP values and carry
				    // expired and not-yet-valid results from RevocationChecker.
				    status = singleResponse.getCertStatus().getStatus();
				    thisUpdate = singleResponse.getThisUpdate();
				    nextUpdate = singleResponse.getNextUpdate();
				    revocationTime = singleResponse.getCertStatus().getRevocationTime();
				    switch (status) {
		    			case 0 : // good
		    					downloadTime = RevocationChecker.getACLastDownloadTime(issuerDN_lcase); 
		    					break;
			    		case 1 : // revoked
			    					// récupérer le numero de série (revoked)
			    					CertID cid = singleResponse.getID();
			    					// The serial number is turned into text to look up the
			    					// download time of the CRL that listed this revocation.
			    					String revSerialNumber = cid.getSubjectSerialNumber() + "";
			    					downloadTime =RevocationChecker.getLcrDownloadTime(issuerDN_lcase,revSerialNumber);
			    					moduleError = ErrorTypes.VALREV_REVOQUED;
			    					break;
			    		case 4 : // expired
			    					downloadTime = RevocationChecker.getACLastDownloadTime(issuerDN_lcase);
			    					moduleError = ErrorTypes.VALREV_EXPIRED;
			    					break;
			    		case 5 : // not yet valid
			    					downloadTime = RevocationChecker.getACLastDownloadTime(issuerDN_lcase);
			    					moduleError = ErrorTypes.VALREV_NOTYETVALID;
			    					break;
			    		default : {
		    		                    downloadTime = RevocationChecker.getACLastDownloadTime(issuerDN_lcase);
		    		                    moduleError = ErrorTypes.VALREV_INTERNAL_ERROR;
		    		                    logger.error("XML : statut du certificat inattendu :"+status+"=>réponse xml : "+moduleError.getMessage());
			    		            }break;
		    	   }
			    }
			    //la réponse n'est pas un succés
			    else if(ocspResponse.getStatus() == OCSPResponse.tryLater) {
			    	     moduleError = ErrorTypes.VALREV_TRY_LATER;
			     }
			    else {
			    	     moduleError = ErrorTypes.VALREV_INTERNAL_ERROR;
	    	    	 }
			}
			catch ( Exception fe ) {
				    // Any exception, including a null pointer from the OCSP response, turns into
				    // an internal error with status left at its prior value.
				    moduleError = ErrorTypes.VALREV_INTERNAL_ERROR;
		    		logger.error(moduleError.getMessage(),fe);
		    }	
	    }
	   // The XML is built on every path, even on errors, with null dates written as empty
	   // elements.
	   StringBuffer xmlResponseBuffer = buildRevocationXml(responderId,status,thisUpdate,downloadTime,revocationTime,nextUpdate);
	   return new XmlModuleResponse(xmlResponseBuffer,moduleError);
	}
	/*
	 * Statut à appliquer quand l'AC émettrice est inconnue :
	 * 0 (valide) si le paramètre "unknown" de la politique vaut "V", 1 (révoqué) sinon
	 */
	private static int handleUnknownStatus(ValidationPolicy pol){
			// Only the exact value "V" selects good; a missing or other value, including
			// lower-case "v", gives revoked.
			String idControle = pol.getPolParam("unknown");
			int status;
			if("V".equals(idControle)) {
				status = 0;
			}
			else{status = 1;}	
			return status;
	}
	private static StringBuffer buildRevocationXml(String responderId,int status,Date thisUpdate,Date downloadTime,Date revocationTime,Date nextUpdate) {
		// Dates are written in UTC with a literal Z suffix, e.g. 14:30 local time at UTC+2 becomes
		// 12:30:00Z.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		String thisUpdateStr = "";
		String revoquedTime = "";
		String nextUpdateStr = "";
		String downloadTimeS = "";
		String version = "1";
		// The nocheck element is always written empty.
		String nocheck = "";
			
		if(revocationTime != null) revoquedTime = sdf.format(revocationTime);
		if(nextUpdate != null )  nextUpdateStr = sdf.format(nextUpdate);
		if(thisUpdate != null ) thisUpdateStr = sdf.format(thisUpdate);
		if(downloadTime != null ) downloadTimeS = sdf.format(downloadTime);
		
		StringBuffer responseBuffer = new StringBuffer(337);	
		responseBuffer.append("<revocation>"+"\n");
		responseBuffer.append("<version>"+version+"</version>"+"\n");
		responseBuffer.append("<responderid>"+responderId+"</responderid>"+"\n");
		responseBuffer.append("<certstatus>"+status+"</certstatus>"+"\n");
		responseBuffer.append("<thisupdate>"+thisUpdateStr+"</thisupdate>"+"\n");
		responseBuffer.append("<nextupdate>"+nextUpdateStr+"</nextupdate>"+"\n");
		responseBuffer.append("<revocationtime>"+revoquedTime+"</revocationtime>"+"\n");
		responseBuffer.append("<downloadtime>"+downloadTimeS+"</downloadtime>"+"\n");
		responseBuffer.append("<nocheck>"+nocheck+"</nocheck>"+"\n");
		responseBuffer.append("</revocation>"+"\n");
		
		return responseBuffer;
	}
}

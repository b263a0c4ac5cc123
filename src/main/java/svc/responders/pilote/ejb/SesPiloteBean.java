package svc.responders.pilote.ejb;

import codec.asn1.ASN1Exception;
import codec.asn1.ASN1ObjectIdentifier;
import codec.asn1.ASN1Type;
import codec.ocsp.CertID;
import codec.ocsp.CertStatus;
import codec.ocsp.OCSPRequest;
import codec.ocsp.OCSPResponse;
import codec.x509.GeneralName;
import codec.x509.X509Certificate;
import codec.x509.X509Exception;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

import svc.common.crypto.Crypto;
import svc.common.crypto.SigRep;
import svc.common.environment.Environment;
import svc.common.errors.ErrorTypes;
import svc.common.modeles.db.ValidationPolicy;
import svc.common.modeles.db.ValidationPolicyManager;
import svc.common.snmp.SnmpTrapper;
import svc.responders.ejbservice.ValrevService;
import svc.responders.ejbservice.VercacService;
import svc.responders.ejbservice.VercerService;
import svc.responders.objects.PiloteResponse;
import svc.responders.objects.XmlModuleResponse;
import svc.responders.objects.XmlSvcResponse;
import svc.responders.pilote.parser.SvcRequest;
import svc.responders.tools.PiloteTransformation;

/**
 * Stateless Session Bean Pilot implements the business methods.
 */
public class SesPiloteBean implements SessionBean {

	private SessionContext ctx;

	private Crypto crypto;

	private static Logger logger = Logger.getLogger(SesPiloteBean.class);

	/**
	 * Evaluated once at class load, so log level changes made later are not reflected.
	 */
	private static final boolean DEBUG = logger.isDebugEnabled();

	private static final boolean INFO = logger.isInfoEnabled();

	/**
	 * Initial capacity only: one status each for vercer, valrev and vercac.
	 */
	private static final int MAX_MODULES = 3;

	/**
	 * @see javax.ejb.SessionBean#setSessionContext(javax.ejb.SessionContext)
	 */
	public void setSessionContext(SessionContext ctx) {
		this.ctx = ctx;
		// Loads crypto as soon as the container sets the context; a null result only logs and
		// traps, and a later XML sign would then fail on crypto.
		loadContext();
	}

	/**
	 * @see javax.ejb.EnterpriseBean#ejbRemove()
	 */
	public void ejbRemove() {
	}

	/**
	 * @see javax.ejb.EnterpriseBean#ejbActivate()
	 */
	public void ejbActivate() {
	}

	/**
	 * @see javax.ejb.EnterpriseBean#ejbPassivate()
	 */
	public void ejbPassivate() {
	}

	/**
	 * @see javax.ejb.SessionBean#ejbCreate()
	 */
	public void ejbCreate() {

	}

	private void loadContext() {
		crypto = Crypto.getInstance();
		if (crypto == null) {
			logger.error("probleme d'initialisation du module de signature");
			(new SnmpTrapper()).trap("SIGREP", "connexionsigrep", 2);
		}
	}

	/**
	 * @see svc.responders.pilote.ejb.SesPilote#ocspRequest(InputStream, String, int, String)
	 */
	public PiloteResponse ocspRequest(InputStream requete_ocsp, String address, int filter, String domaine) {

		ValrevService valrevService = new ValrevService();

		OCSPRequest ocspRequest = null;

		// recuperation de la requete ocsp a partir du inputsteam
		ocspRequest = PiloteTransformation.convertBinaryToOcspRequest(requete_ocsp);

		// Unparseable input gets the shared malformed-request response without calling valrev.
		if (ocspRequest == null) {
			return PiloteTransformation.MALFORMED_REQUEST_PILOTRESPONSE;
		}

		// recuperation de la reponse ocsp
		OCSPResponse ocspResponseValrev = valrevService.getOCSPResponse(ocspRequest);

		// echec de l'appel a valrev
		if (ocspResponseValrev == null) {
			return PiloteTransformation.INTERNAL_ERROR_PILOTRESPONSE;
		}

		// si la reponse ocsp n'est pas correcte
		if (ocspResponseValrev.getStatus() != OCSPResponse.successful) {
			return PiloteTransformation.giveResponseOcsp(ocspResponseValrev);
		}

		// recuperation du requestorName(dans la requete ocsp)
		String requestorName = getRequestorName(ocspRequest);

		OCSPResponse ocspResponse = null;

		// signature de la reponse ocsp s'il n,ya pas de module
		if ((requestorName == null) && (domaine == null)) {
			ocspResponse = signOcsp(ocspResponseValrev);
			if (ocspResponse == null) {// probleme technique de signature
				return PiloteTransformation.INTERNAL_ERROR_PILOTRESPONSE;
			}
		} else {
			// recuperation du vrai requestorName
			if (requestorName == null) {
				// Builds the requestor name from the trust-domain OID prefix and the domain, so it
				// can be used as a policy lookup key.
				requestorName = Environment.getInstance().getOIDTrustDom() + domaine;
			}

			// recuperation de la pv pour le domaine dc:xxx
			ValidationPolicy vp = ValidationPolicyManager.findDefaultValidationPolicy(requestorName);
			if (vp == null) {
				return PiloteTransformation.INTERNAL_ERROR_PILOTRESPONSE;
			}

			// la pv doit etre active pour valrev
			if (!vp.isValrevActivated()) {
				logger.error("VALREV doit obligatoirement etre actif dans la pv par defaut pour le domaine dc:" + requestorName);
				return PiloteTransformation.INTERNAL_ERROR_PILOTRESPONSE;
			}

			// la pv ne doit pas etre active pour vercer
			if (vp.isVercerActivated()) {
				logger.error("VERCER ne doit pas etre actif dans la pv par defaut pour le domaine dc:" + requestorName);
				return PiloteTransformation.INTERNAL_ERROR_PILOTRESPONSE;
			}
			// si la pv est activee pour vercac et que le chemin de
			// certification n'est pas valide, on impose au certificat
			// l'etat revoke
			CertStatus certStatus = ocspResponseValrev.getBasicOCSPResponse().getResponse(0).getCertStatus();
			// statut 0 : certificat good
			if (vp.isVercacActivated() && (certStatus.getStatus() == 0)) {
				CertID certID = ocspRequest.getTBSRequest().getCertID(0);
				VercacService vercacService = new VercacService();
				Boolean result = vercacService.isValidPathOCSPMode(certID, vp, requestorName);
				// echec de l'appel a vercac
				if (result == null) {
					return PiloteTransformation.INTERNAL_ERROR_PILOTRESPONSE;
				}
				if (!result) { // on revoque le certificat
					// Status is forced to revoked at the current time with reason 0 inside the
					// existing basic response.
					ocspResponseValrev.getBasicOCSPResponse().getResponse(0).getCertStatus().setRevoked(new Date(), 0);
					try {
						// il faut reecrire la reponse ocsp pour la tramer
						ocspResponseValrev = new OCSPResponse(ocspResponseValrev.getBasicOCSPResponse());
					} catch (ASN1Exception e) {
						logger.warn("OCSPResponse", e);
						logger.error("impossible de modifier la reponse oscp pour vercac");
						return PiloteTransformation.INTERNAL_ERROR_PILOTRESPONSE;
					} catch (IOException e) {
						logger.warn("OCSPResponse", e);
						logger.error("impossible de modifier la reponse oscp pour vercac");
						return PiloteTransformation.INTERNAL_ERROR_PILOTRESPONSE;
					}

				}
			}

			// si la pv est activee pour sigrep on doit signer sinon ne rien
			// signer
			if (vp.isSigrepActivated()) {
				ocspResponse = signOcsp(ocspResponseValrev);

				if (ocspResponse == null) {// probleme technique de signature
					return PiloteTransformation.INTERNAL_ERROR_PILOTRESPONSE;
				}
			} else {
				// Sigrep off: the valrev response is returned without this bean's signature.
				ocspResponse = ocspResponseValrev;
			}
		}

		return PiloteTransformation.giveResponseOcsp(ocspResponse);
	}

	/**
	 * Returns null unless the requestor GeneralName holds an OID; other name forms count as
	 * absent.
	 */
	private String getRequestorName(OCSPRequest ocspRequest) {
		String requestorName = null;
		GeneralName generalName = ocspRequest.getRequestorName();

		if (generalName != null) {
			ASN1Type type;
			try {
				type = generalName.getGeneralName();
				if (type instanceof ASN1ObjectIdentifier) {
					requestorName = ((ASN1ObjectIdentifier) type).toString();
				}
			} catch (X509Exception e) {
				logger.warn("getRequestorName", e);
				requestorName = null;
			}
		}
		return requestorName;
	}

	/**
	 * Any exception during signing becomes null, which callers map to an internal error.
	 */
	private OCSPResponse signOcsp(OCSPResponse ocspResponse) {
		OCSPResponse ocspResponseSigned;
		try {
			ocspResponseSigned = SigRep.sign(ocspResponse);
		} catch (Exception e) {
			logger.error("signOcsp", e);
			ocspResponseSigned = null;
		}
		return ocspResponseSigned;

	}

	/**
	 * @see svc.responders.pilote.ejb.SesPilote#xmlRequest(InputStream, String, int)
	 */
	public PiloteResponse xmlRequest(InputStream requete_xml, String address, int filter) {
		SvcRequest svcRequest = null;

		// chargement de la requete xml
		svcRequest = PiloteTransformation.convertBinaryToXmlRequest(requete_xml);

		if (svcRequest == null) {
			return PiloteTransformation.giveResponseXml((new XmlSvcResponse(null, null, new Date(), null,
					ErrorTypes.PILOTE_UNABLE_TO_PARSE_REQUEST)).getMessage());
		}

		// recuperation des attributs de la requete xml
		String trustdom = svcRequest.getTrustdom();
		String validationpolicy = svcRequest.getValidationpolicy();
		String svcversion = svcRequest.getSvcversion();
		String certPC = svcRequest.getCertPC();

		// probleme a la recuperation des parametres de la xml request
		if ((trustdom == null) || (validationpolicy == null) || (svcversion == null)) {
			return PiloteTransformation.giveResponseXml((new XmlSvcResponse(null, null, new Date(), null,
					ErrorTypes.PILOTE_INCOMPLETE_XML_REQUEST)).getMessage());
		}

		// la version du protocole specifiee dans la requete est-elle supportee.
		String versionsSupportees = Environment.getInstance().getSupportedXmlRequestVersion();
		// Substring match on the configured list, so a request version contained inside a
		// supported one is accepted.
		if ((versionsSupportees.indexOf(svcversion)) == -1) {
			return PiloteTransformation.giveResponseXml((new XmlSvcResponse(null, null, new Date(), null,
					ErrorTypes.PILOTE_NOT_SUPPORTED_XML_REQUEST_VERSION)).getMessage());
		}

		// recuperation du nom de la pv a imposer
		if (validationpolicy.lastIndexOf(".") == -1) {
			return PiloteTransformation.giveResponseXml((new XmlSvcResponse(null, null, new Date(), null,
					ErrorTypes.PILOTE_UNKNOWN_PV)).getMessage());
		}
		String name = validationpolicy.substring(0, validationpolicy.lastIndexOf("."));

		X509Certificate cert = null;

		// recuperation du certificat de la requete xml
		try {
			cert = svcRequest.getX509Certificate();
		} catch (CertificateException ce) {
			logger.error("svcRequest.getX509Certificate", ce);
			return PiloteTransformation.giveResponseXml((new XmlSvcResponse(null, null, new Date(), null,
					ErrorTypes.PILOTE_UNABLE_TO_PARSE_CERT)).getMessage());
		}

		// recuperation de l'objet validationPolicy en
		// database
		ValidationPolicy validationPolicy;
		try {
			validationPolicy = ValidationPolicyManager.findValidationPolicy(trustdom, name);
		} catch (SQLException se) {
			logger.warn("ValidationPolicyManager.findValidationPolicy", se);
			return PiloteTransformation.giveResponseXml((new XmlSvcResponse(null, cert.getSerialNumber(), new Date(), null,
					ErrorTypes.PILOTE_SQL_EXCEPTION)).getMessage());
		}

		if (validationPolicy == null) {
			return PiloteTransformation.giveResponseXml((new XmlSvcResponse(null, cert.getSerialNumber(), new Date(), null,
					ErrorTypes.PILOTE_UNKNOWN_PV)).getMessage());
		}

		// au moins un module doit etre active
		if (!(validationPolicy.isVercerActivated() || validationPolicy.isVercacActivated() || validationPolicy.isValrevActivated())) {
			return PiloteTransformation.giveResponseXml((new XmlSvcResponse(null, cert.getSerialNumber(), new Date(), null,
					ErrorTypes.PILOTE_INVALID_PV)).getMessage());
		}

		XmlModuleResponse xmlValidationStatus = null;
		// Order of statuses in the list follows vercer, valrev, vercac.
		Vector xmlValidationStatusList = new Vector(MAX_MODULES);

		// appel du vercer et ajout du status dans la vector xmlValidationStatusList
		if (validationPolicy.isVercerActivated()) {
			VercerService vercerService = new VercerService();
			xmlValidationStatus = vercerService.validate(cert, validationPolicy, certPC);
			if (xmlValidationStatus != null) {
				xmlValidationStatusList.add(xmlValidationStatus);
			}
		}

		// appel du valrev et ajout du status dans la vector xmlValidationStatusList si le status n'est pas en erreur
		if (validationPolicy.isValrevActivated()) {
			// Chained modules stop at the first status in error; a null status from a failed call
			// does not stop the chain.
			if ((xmlValidationStatus == null) || (!xmlValidationStatus.isInError())) {
				xmlValidationStatus = (new ValrevService()).getXmlOCSPResponse(cert, validationPolicy);
				if (xmlValidationStatus != null) {
					xmlValidationStatusList.add(xmlValidationStatus);
				}
			}
		}

		// appel du vercac et ajout du status dans la vector xmlValidationStatusList si le status n'est pas en erreur
		if (validationPolicy.isVercacActivated()) {
			if ((xmlValidationStatus == null) || (!xmlValidationStatus.isInError())) {

				VercacService vercacService = new VercacService();
				String issuerDN = cert.getIssuerDN().toString();
				xmlValidationStatus = vercacService.xmlValidPath(issuerDN, validationPolicy, trustdom);
				if (xmlValidationStatus != null) {
					xmlValidationStatusList.add(xmlValidationStatus);
				}
			}
		}

		// initialisation Xml response
		XmlSvcResponse xmlSvcResponse = new XmlSvcResponse(validationPolicy.getIdvp(), validationPolicy.getVersion(), cert.getSerialNumber(),
				new Date(), svcRequest.getNonce(), xmlValidationStatusList);

		if (validationPolicy.isSigrepActivated()) {
			// A null signature leaves the response unsigned and still returned.
			String sign = SigRep.signAndBase64(xmlSvcResponse.getmessageToSign());
			if (sign != null) {
				xmlSvcResponse.setSignature(sign, crypto.getSvcCertificatePem(), crypto.getSvcCaCertificatePem());
			}
		}

		return PiloteTransformation.giveResponseXml(xmlSvcResponse.getMessage());
	}

}

package svc.responders.vercer.ejb;

import BV.parsing.PrisProperties;
import BV.utils.x509.extensions;
import BV.validation.RETURN_CODE;
import BV.validation.Validation;

import codec.x509.X509Certificate;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.log4j.Logger;

import svc.common.environment.Environment;
import svc.common.errors.ErrorTypes;
import svc.common.errors.SVCError;
import svc.common.modeles.db.CertificatePolicyManager;
import svc.common.modeles.db.ValidationPolicy;
import svc.crl2db.CAManager;
import svc.responders.objects.XmlModuleResponse;
import svc.responders.vercer.X509ExtensionsManager;

/**
 * EJB SesVercer de la Validation X509
 */

public class SesVercerBean implements SessionBean	{

	/*
	 * R&eacute;f&eacute;rence au contexte de l'EJB
	 */
	private SessionContext ctx = null;
	private Properties props = null;
	private static Logger logger = Logger.getLogger(SesVercerBean.class);
	/**
	 * This is read once when the class loads, so later changes to the logger level do not affect
	 * it.
	 */
	private static final boolean DEBUG = logger.isDebugEnabled();
	
	/**
	 * Fonction de positionnement du contexte de l'EJB
	 * @param ctx
	 * 		Contexte de la session Bean courante
	 */
	public void setSessionContext(SessionContext ctx)	{
		this.ctx = ctx;
	}


	/**
	 * Fonction de suppression du bean Ver&ccedil;ur
	 */
	public void ejbRemove()	{}
	public void ejbActivate()	{}
	public void ejbPassivate()	{}
	/**
	 * Fonction de cr&eacute;ation du bean Ver&ccedil;ur
	 */
	public void ejbCreate()	{
	}

	/**
	 * @see svc.responders.vercer.ejb.SesVercer#validate(X509Certificate, ValidationPolicy, String)
	 */

	public XmlModuleResponse validate(X509Certificate cert, ValidationPolicy vp, String idCP)	{
		XmlModuleResponse xmr = new XmlModuleResponse("");
		SVCError	error = null;	
		try	{
			// Any exception from the checks, including a null returned by getPolParam, is turned
			// into VERCER_INTERNAL_ERROR, so the remote caller always receives a response object.
			error = errorCheck(cert, vp, idCP);
		} catch(Exception e)	{	
			logger.error("vercer.validate", e);
			error = ErrorTypes.VERCER_INTERNAL_ERROR;	
		}
		if(error!=null)	{ xmr.setModuleError(error); }
		return xmr;
	}
	/**
	 * Fonction de traitement des erreurs
	 * @param cert
	 * 	Certificat &agrave; tester
	 * @param vp
	 * 	PV pour le test
	 * @param idCP
	 *  Identifiant de la PC à utiliser si c'est une AC
	 * @return
	 * 	L'erreur de validation ou null
	 */
	private static SVCError errorCheck(X509Certificate cert, ValidationPolicy vp, String idCP)	{
		boolean isCA = false;
		
		/** 
		 * REGLE: Un EE (aC=N) ne necessite pas de PC donc l'idCP doit etre vide
		 */
		if(vp.getPolParam("aC").equals("N"))	{
			isCA = false;
			// For an end entity, both null and empty idCP are accepted; any other value is
			// rejected.
			if((idCP!=null) && (!idCP.equals("")))	{
				return ErrorTypes.VERCER_NO_OID_FOR_EE;
			}
		}
		/**
		 * REGLE: Si c'est une AC (aC=Y)
		 */
		else if(vp.getPolParam("aC").equals("Y"))	{
			isCA = true;
		}
		/** 
		 * REGLE: Le param&egrave;tre aC doit imp&eacute;rativement &ecirc;tre sp&eacute;cifi&eacute;
		 */
		else	{
			return ErrorTypes.VERCER_NO_CA;
		}
		
		/**
		 * REGLE: Version v3
		 */
		if(cert.getVersion()!=2)	{
			return ErrorTypes.VERCER_INCORRECT_VERSION;
		}
		/**
		 * REGLE: Num&eacute;ro de s&eacute;rie
		 */
		if(cert.getSerialNumber()==null)	{
			return ErrorTypes.VERCER_NO_SERIAL_NUMBER;
		}
		/**
		 * REGLE: Algo de signature
		 */
		if(cert.getSigAlgName()==null)	{
			return ErrorTypes.VERCER_NO_SIGNATURE_ALGO;
		}
		/**
		 * REGLE: Emetteur
		 */
		if(cert.getIssuerDN()==null)	{
			return ErrorTypes.VERCER_NO_ISSUER;
		}
		/**
		 * REGLE: Cl&eacute; publique du sujet
		 */
		if(cert.getPublicKey()==null)	{
			return ErrorTypes.VERCER_NO_SUBJECT_PUBKEY_INFO;
		}
		/**
		 * REGLE: Sujet
		 */
		if(cert.getSubjectDN()==null)	{
			return ErrorTypes.VERCER_NO_SUBJECT;
		}
		try	{
			cert.checkValidity();
		} catch(CertificateExpiredException cee)	{
			return ErrorTypes.VERCER_CERT_EXPIRED;
		} catch(CertificateNotYetValidException cnyve)	{
			return ErrorTypes.VERCER_CERT_NOT_YET_VALID;
		}
			
		// The issuer DN is lowercased once and reused for both the CA certificate lookup and the
		// CA id lookup.
		String issuerDN = cert.getIssuerDN().toString().toLowerCase();
		X509Certificate caCertificate = null;
		
		String idPvSvcAdmin = Environment.getInstance().getIdPvSvcAdmin();
		
		// The SVCadmin policy id must be configured before any CA lookup, because it decides
		// whether the issuer is searched in the database.
		if ((idPvSvcAdmin== null) || (idPvSvcAdmin.equals("")))
			return new SVCError(-999, "La PV SVCadmin n'est pas définie dans config_appli.properties", 'T');
				
		/** 
		 * Recherche du certificat de l'autorite dans BD
		 * On ne cherche le certificat que s'il ne s'agit pas du certificat de la PV utilisée pour la validation 
		 * des certificats du SVCadmin.
		 */
		if (!idPvSvcAdmin.equals(vp.getIdvp())) {
			
			// When the validation policy is the SVCadmin one, the CA lookup, the signature check
			// and the extended key usage check are all skipped, and caCertificate stays null.
			logger.debug("lancement d'un getCaCerficiateFromDB avec issuerDN="+issuerDN);
			caCertificate = CAManager.getCACertificateFromDB(issuerDN);
			if(caCertificate==null)	{
				logger.info("VERCER_UNKNOWN_AC :" + issuerDN);
				return ErrorTypes.VERCER_UNKNOWN_AC;
			}
			
			/**
			 * Verification de la signature avec l'AC trouv&eacute;e
			 */
			try	{
				// Only a missing provider gets its own error; every other verification failure
				// makes the signature count as incorrect.
				boolean signatureCorrect = isSignatureCorrect(cert, caCertificate);
				logger.debug("VERCER : sig verif " + cert.toString() + " by " + caCertificate.toString() + " gives " + signatureCorrect);
				if(!signatureCorrect)	{
					logger.info("VERCER : sig verif " + cert.hashCode() + " by " + caCertificate.hashCode() + " fails");
					return ErrorTypes.VERCER_SIGNATURE_INCORRECT;
				}
			} catch(NoSuchProviderException nspe)	{
					return ErrorTypes.VERCER_NO_SUCH_PROVIDER_EXCEPTION;
			}
			/**
			 * REGLE: ExtendedKeyUsage (PKIX 4.2.1.13)
			 */
			if(!isExtendedKeyUsageCorrect(cert, vp))	{
					return ErrorTypes.VERCER_EXTENDEDKEYUSAGE_NOT_CONFORM;
			}
		}
		/**
		 * REGLE: PrivateUsageKey (PKIX 4.2.1.4)
		 */
		boolean[] keyusage = cert.getKeyUsage();
		if(keyusage!=null)	{
			// Bit 0 of KeyUsage is digitalSignature. The private key usage period is checked only
			// when it is set, and the length test guards short arrays.
			if( (keyusage.length>=1) && (keyusage[0]==true) )	{
				SVCError error = null;
				error = X509ExtensionsManager.checkPrivateKeyUsagePeriod(cert);
				if(error!=null)	{ return error; }
			}
		}
		
		/**
		 * REGLE: Basic Constraints
		 */
		SVCError error = null;
		boolean keyCertSign = false;
		// Bit 5 of KeyUsage is keyCertSign, so at least six entries are needed before reading it.
		if((keyusage!=null) && (keyusage.length>=6) && (keyusage[5]))	{
			keyCertSign = true;
		}
		error = checkBasicConstraints(cert, isCA, keyCertSign);
		if(error!=null)	{
			return error;	
		}
		
		/**
		 * REGLE: CertificatePolicies.
		 */
		String uidPolicie = "";
		if(!isCA) {
			// Une PC associée à un EE doit être forcement autorisé !
			String idCa = CAManager.getCaID(issuerDN);
			logger.debug("avant le isAuthorized (PC) idca: " + idCa);
			boolean isAutorisedCP = false;
			// Only the first CertificatePolicies entry is read. If it is absent, the issuing CA
			// must have a non-empty default PC. If it is present, it must be authorized for that
			// CA and this validation policy.
			uidPolicie = extensions.getPolicyIdentifier(cert, 0);
			logger.debug("CertificatePolicy detected : " + uidPolicie);
			if(uidPolicie == null) {
				// Si pas de policie, il faut qu'il y ait une DefaultPC associée
				try {
					uidPolicie = CertificatePolicyManager.getDefaultCP(idCa);
				} catch(SQLException e) {
					logger.error("vercer.getDefaultCP", e);
					return ErrorTypes.VERCER_INTERNAL_ERROR;
				}
				if((uidPolicie != null) && (!uidPolicie.equals("")))
					isAutorisedCP = true;
			} else {
				try {
					// REGLE: il faut que la PC soit authorisee !
					isAutorisedCP = CertificatePolicyManager.isAutorisedCP(uidPolicie, idCa, vp.getIdvp());
				} catch(SQLException e) {
					logger.error("vercer.isAutorisedCP", e);
					return ErrorTypes.VERCER_INTERNAL_ERROR;
				}
	
			}
			if(!isAutorisedCP)	return ErrorTypes.VERCER_UNAUTHORIZED_PC;
		} else if (idCP!=null) {
			uidPolicie = idCP;
		}
		// An empty policy identifier ends validation with success without calling the validation
		// library. For a CA this happens whenever idCP is null or empty.
		if ((uidPolicie.equals(""))) 	return null;		
		
		PrisProperties pp = null;
		try {
			pp = CertificatePolicyManager.getPCParam(uidPolicie);
		} catch (SQLException e) {
			logger.error("vercer.getPCParam", e);
			return ErrorTypes.VERCER_INTERNAL_ERROR;
		}
		// A policy with no stored parameters ends validation with success.
		if (pp == null) {
			return null;
		}
		/* Type de certificat transmis a la bibliotheque de validation */
		Vector vc = new Vector(1);
		if(isCA) {
			// AC
			vc.add(new Integer(1));
		}  else {
			// EE
			vc.add(new Integer(0));
		}
		
		// This default stays if the certificate cannot be encoded, so an encoding failure still
		// ends as a non-zero library code.
		int val = RETURN_CODE.UNRECOGNIZED_INPUT_FORMAT.getValue();
		try {val = Validation.check(cert.getEncoded(),vc,pp,null);}
		catch (java.security.cert.CertificateEncodingException cee) {}
		
		// Les catégories "Indeterminé" et "PRIS v1" ne sont pas gérées par la bibliothèque :
		// on ne déclare pas le certificat incohérent pour cela.
		if ((val == RETURN_CODE.CATEGORY_NOT_HANDLED.getValue()) &&
				((pp.category.equals("Indeterminé")) || (pp.category.equals("PRIS v1")))) {
			val = 0;
		}
		
		if(val!=0)	{			
			// A non-zero library code is returned as the error number.
			return new SVCError(val, "Validation par la bibliotheque en erreur", 'F');
		}
		return null;
	}
	
	/**
	 * Fonction de verification de la contrainte Basic Constraints.
	 * @param cert Certificat X.509.
	 * @param isCA Le certificat est une AC.
	 * @param keyCertSign La cl&eacute; pour la signature des certificats.
	 * 
	 * @return L'erreur concernant la validation ou null.
	 */
	protected static SVCError checkBasicConstraints(X509Certificate cert, boolean isCA, boolean  keyCertSign) {
		int bc = cert.getBasicConstraints();
		// A value of -1 means no CA basic constraint. A CA must carry one and an end entity must
		// not.
		if( bc==-1 && isCA)	{
			return ErrorTypes.VERCER_CA_NOT_CONFORM;
		}
		if( bc!=-1 && !isCA)	{
			return ErrorTypes.VERCER_CA_NOT_CONFORM;
		}
		return null;
	}

	/**
	 * Fonction de test des extendedKeyUsage
	 * @param cert
	 * 		Certificat &agrave; tester
	 * @param vp
	 *		Politique de validation
	 * @return
	 * 		True si les extendedkeyusage sont correctes
	 */
	private static boolean isExtendedKeyUsageCorrect(X509Certificate cert, ValidationPolicy vp)	{
		boolean ok = true;
		String certUsage = "", policyUsages = "";
		policyUsages = vp.getPolParam("extendedkeyUsage");
		// An empty extendedkeyUsage parameter accepts any certificate.
		if(policyUsages.length()==0)	{
			ok = true;
		}else	{
			Iterator it = null;
			try {
				if (cert.getExtendedKeyUsage() != null)	{
					it = cert.getExtendedKeyUsage().iterator();
				} else {
					// A certificate without the extension passes.
					return true;
				}
			}	catch (CertificateParsingException cpe)	{
				logger.debug("VERCER_EXTENDEDKEYUSAGE_NOT_CONFORM: " +cpe.getMessage());
				return false;
			} 
			while((ok) && (it.hasNext()))	{
				certUsage = it.next().toString();
				// Matching is by substring of the policy parameter, so each certificate usage must
				// appear somewhere in it; for example, "1.3.6.1.5.5.7.3.1" passes when the
				// parameter contains "1.3.6.1.5.5.7.3.10".
				if(policyUsages.indexOf(certUsage)==-1)	{
					logger.debug("VERCER_EXTENDEDKEYUSAGE_NOT_CONFORM: Missing "+certUsage);
					ok = false;	
				}
			}
		}

		return ok;
	}

	/**
	 * Fonction de test de la signature du cert
	 * @param cert
	 * 		Certificat &agrave; tester
	 * @param caCertificate
	 * 		Certificat de l'autorit&eacute;
	 * @return 
	 * 		True si la signature du certificat correspond &agrave; celle de l'autorit&eacute;
	 * @throws NoSuchProviderException
	 */	
	private static boolean isSignatureCorrect(X509Certificate cert, X509Certificate caCertificate) throws NoSuchProviderException	{
		try	{
			cert.verify(caCertificate.getPublicKey());
		} catch(InvalidKeyException ike)	{
			return false;
		}catch(CertificateException ce)	{
			return false;
		} catch(NoSuchAlgorithmException nsae)	{
			return false;
		} catch(SignatureException se)	{
			return false;
		}
		return true;
	}
}

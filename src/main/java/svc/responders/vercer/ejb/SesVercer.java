package svc.responders.vercer.ejb;

import codec.x509.X509Certificate;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import svc.common.modeles.db.ValidationPolicy;
import svc.responders.objects.XmlModuleResponse;

/**
 * Interface Remote de l'EJB Ver&ccedil;ur
 */
public interface SesVercer extends EJBObject
{
	/**
	 * Fonction de validation X509 du certificat pass&eacute; en param&egrave;tre
	 * Cette fonction effectue également la validation de la PC associée à l'AC ou à l'EE selon le paramètre envoyé
	 * @param cert
	 * 		Certificat &agrave; valider
	 * @param vp
	 * 		Politique de validation
	 * @param idCP
	 * 		Identifiant de la PC à utiliser si le certificat est une AC.
	 * 			Sinon l'idCP est extraite du certificat
	 * @return
	 * 		R&eacute;ponse du module, contenant l'erreur &eacute;ventuelle
	 * @throws RemoteException
	 * 		En cas d'erreur CORBA
	 */
	XmlModuleResponse validate(X509Certificate cert, ValidationPolicy vp, String idCP) throws RemoteException;
}

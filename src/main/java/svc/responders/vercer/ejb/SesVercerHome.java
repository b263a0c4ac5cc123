package svc.responders.vercer.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Interface Home de l'EJB Ver&ccedil;ur
 */
public interface SesVercerHome extends EJBHome	{
	/**
	 * Fonction de cr&eacute;ation d'un Ver&ccedil;ur
	 * @return
	 * 		Ver&ccedil;ur EJB
	 * @throws RemoteException
	 * 		En cas d'erreur CORBA
	 * @throws CreateException
	 * 		En cas d'erreur de cr&eacute;ation de la ressource
	 */
	SesVercer create() throws RemoteException, CreateException;
}

/*
 * Home interface whose create() gives clients a remote SesVercac session bean.
 */
package svc.responders.vercac.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SesVercacHome extends EJBHome {	
	public SesVercac create() throws RemoteException, CreateException;
}

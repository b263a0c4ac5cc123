/*
 * Home interface whose create() gives clients a remote SesValrev session bean.
 */
package svc.responders.valrev.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface SesValrevHome extends EJBHome {	
	public SesValrev create() throws RemoteException, CreateException;
}

/*
 * Home used by PiloteService to create the remote SesPilote instance it forwards requests to.
 */
package svc.responders.pilote.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for Pilote.
 */
public interface SesPiloteHome extends EJBHome {
	public SesPilote create() throws RemoteException, CreateException;
}

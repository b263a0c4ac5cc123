/*
 * Declares the two remote request methods, OCSP and XML, each taking the raw request stream, a
 * caller address and a filter value.
 */
package svc.responders.pilote.ejb;

import java.io.InputStream;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import svc.responders.objects.PiloteResponse;

/**
 * Remote interface for Pilote.
 */
public interface SesPilote extends EJBObject {

	public PiloteResponse ocspRequest(InputStream ocsp_request, String address, int filter, String domaine) throws RemoteException;

	public PiloteResponse xmlRequest(InputStream xml_request, String address, int filter) throws RemoteException;

}

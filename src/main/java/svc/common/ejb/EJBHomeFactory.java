/*
 * Looks up EJB home interfaces by JNDI name through one shared factory instance.
 */
package svc.common.ejb;

import javax.ejb.EJBHome;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Recherche JNDI des interfaces Home des EJB.
 */
public class EJBHomeFactory {

	private static final EJBHomeFactory instance = new EJBHomeFactory();

	public static EJBHomeFactory getInstance() {
		return instance;
	}

	public EJBHome lookupHome(String name, Class homeClass) throws NamingException {
		// Each call opens a new InitialContext; an object of the wrong type makes Class.cast throw
		// ClassCastException.
		return (EJBHome) homeClass.cast(new InitialContext().lookup(name));
	}
}

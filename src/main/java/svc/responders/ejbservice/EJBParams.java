/*
 * Holds a datasource name and the four bean names that the service wrappers pass to
 * EJBHomeFactory.lookupHome.
 */
package svc.responders.ejbservice;

public class EJBParams {
	public static final String DGI_DATASOURCE = "java:/DGIOracleDS";
	
	public static final String SES_VALREV = "SesValrev";
	public static final String SES_PILOTE = "SesPilote";
	public static final String SES_VERCER = "SesVercer";
	public static final String SES_VERCAC = "SesVercac";
	
}

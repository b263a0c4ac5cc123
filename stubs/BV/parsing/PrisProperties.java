/* Plain stand-in for the PRIS certificate-profile library (no registry serves it): the profile of a certificate policy. */
package BV.parsing;

public class PrisProperties {

	/** The PRIS category of the policy, e.g. "PRIS v2". */
	public String category;

	public PrisProperties(String category) {
		this.category = category;
	}
}

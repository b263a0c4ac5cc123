/*
 * Holds one module's XML fragment and its optional error, and renders both as a status element for
 * XmlSvcResponse.
 */
package svc.responders.objects;

import java.io.Serializable;

import svc.common.errors.SVCError;

/**
 * Reponse XML d'un module (vercer, valrev, vercac) et son erreur eventuelle.
 */
public class XmlModuleResponse implements Serializable {

	/**
	 * The second constructor and the StringBuffer setter keep the buffer they are given, so later
	 * appends by the caller still show in toXml.
	 */
	private StringBuffer xmlSimpleResponse;

	private SVCError moduleError;

	public XmlModuleResponse(String xmlSimpleResponse) {
		this(new StringBuffer(xmlSimpleResponse), null);
	}

	public XmlModuleResponse(StringBuffer xmlSimpleResponse, SVCError moduleError) {
		this.xmlSimpleResponse = xmlSimpleResponse;
		this.moduleError = moduleError;
	}

	public void setModuleError(SVCError moduleError) {
		this.moduleError = moduleError;
	}

	public void setXmlSimpleResponse(String xmlSimpleResponse) {
		this.xmlSimpleResponse = new StringBuffer(xmlSimpleResponse);
	}

	public void setXmlSimpleResponse(StringBuffer xmlSimpleResponse) {
		this.xmlSimpleResponse = xmlSimpleResponse;
	}

	public boolean isInError() {
		// Setting the error back to null clears the error state.
		return moduleError != null;
	}

	/** L'element status du module : son erreur eventuelle puis sa reponse. */
	public String toXml() {
		// The error element, empty when there is no error, comes before the module's own fragment
		// inside status.
		return "<status>\n" + XmlSvcResponse.errorXml(moduleError) + xmlSimpleResponse + "</status>\n";
	}
}

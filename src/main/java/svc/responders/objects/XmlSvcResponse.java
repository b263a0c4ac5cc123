/*
 * Builds the response element text once, at construction, from either an error or one status per
 * module. It then wraps that text and a signature block in an svcresponse document. setSignature
 * must be called before getMessage for the signature to be included; otherwise the block stays
 * empty.
 */
package svc.responders.objects;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import svc.common.errors.SVCError;

/**
 * Reponse XML du service de validation. La signature porte sur l'element response (UTF-8).
 */
public class XmlSvcResponse {

	private final String messageToSign;

	private String signature = "";

	/** Reponse en erreur, sans statut de module. */
	public XmlSvcResponse(String idvp, BigInteger serial, Date date, String nonce, SVCError error) {
		// No version is passed here, so the version element comes out empty.
		messageToSign = response(idvp, null, serial, date, nonce, errorXml(error));
	}

	/** Reponse portant un statut par module appele, dans l'ordre du vector. */
	public XmlSvcResponse(String idvp, String version, BigInteger serial, Date date, String nonce, Vector statuses) {
		StringBuilder body = new StringBuilder();
		for (Object status : statuses) {
			// Every element must be an XmlModuleResponse, or the cast throws ClassCastException.
			body.append(((XmlModuleResponse) status).toXml());
		}
		messageToSign = response(idvp, version, serial, date, nonce, body.toString());
	}

	static String errorXml(SVCError error) {
		if (error == null) {
			return "";
		}
		return "<error>\n<code>" + error.getCode() + "</code>\n<type>" + error.getType() + "</type>\n<message>" + error.getMessage()
				+ "</message>\n</error>\n";
	}

	private static String response(String idvp, String version, BigInteger serial, Date date, String nonce, String body) {
		// A new formatter is made per call and dates are written in UTC; an instant shown as 14:30
		// in UTC+1 is written as 13:30:00Z.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return "<response>\n<idvp>" + text(idvp) + "</idvp>\n<version>" + text(version) + "</version>\n<serialnumber>" + text(serial)
				+ "</serialnumber>\n<date>" + sdf.format(date) + "</date>\n<nonce>" + text(nonce) + "</nonce>\n" + body + "</response>\n";
	}

	private static String text(Object value) {
		// Replaces & before <, so the ampersand that &lt; adds is not escaped again; for example
		// "a<b&c" becomes "a&lt;b&amp;c". A null value becomes the empty string.
		return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;");
	}

	public String getmessageToSign() {
		return messageToSign;
	}

	public void setSignature(String sig, String certPem, String caCertPem) {
		// Replaces any earlier signature block rather than adding to it.
		signature = "<signature>" + sig + "</signature>\n<certificate>" + certPem + "</certificate>\n<cacertificate>" + caCertPem
				+ "</cacertificate>\n";
	}

	public String getMessage() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<svcresponse>\n" + messageToSign + signature + "</svcresponse>\n";
	}
}

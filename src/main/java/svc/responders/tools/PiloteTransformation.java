package svc.responders.tools;

import codec.asn1.ASN1Exception;
import codec.ocsp.OCSPRequest;
import codec.ocsp.OCSPResponse;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import svc.responders.objects.PiloteResponse;
import svc.responders.pilote.parser.SvcRequest;

/**
 * Passage des flux recus aux requetes, et des reponses aux PiloteResponse.
 */
public class PiloteTransformation {

	private static Logger logger = Logger.getLogger(PiloteTransformation.class);

	/**
	 * Built once at class load and shared by every caller, body array included.
	 */
	public static final PiloteResponse MALFORMED_REQUEST_PILOTRESPONSE = giveResponseOcsp(new OCSPResponse(OCSPResponse.malformedRequest));

	public static final PiloteResponse INTERNAL_ERROR_PILOTRESPONSE = giveResponseOcsp(new OCSPResponse(OCSPResponse.internalError));

	/** La requete OCSP, ou null si le flux n'en est pas une. */
	public static OCSPRequest convertBinaryToOcspRequest(InputStream in) {
		try {
			// Reads the whole stream into memory before decoding.
			return new OCSPRequest(in.readAllBytes());
		} catch (IOException | ASN1Exception e) {
			logger.warn("requete ocsp illisible : " + e.getMessage());
			return null;
		}
	}

	/** La requete XML, ou null si le flux n'est pas une requete svcrequest. */
	public static SvcRequest convertBinaryToXmlRequest(InputStream in) {
		try {
			// The default factory is not namespace-aware, so the root must be named exactly
			// svcrequest, with no prefix.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			return "svcrequest".equals(root.getTagName()) ? new SvcRequest(root) : null;
		} catch (Exception e) {
			logger.warn("requete xml illisible : " + e.getMessage());
			return null;
		}
	}

	public static PiloteResponse giveResponseOcsp(OCSPResponse response) {
		return new PiloteResponse(response.getEncoded(), "application/ocsp-response");
	}

	public static PiloteResponse giveResponseXml(String response) {
		// Encoded in UTF-8, matching the XML declaration written by XmlSvcResponse.
		return new PiloteResponse(response.getBytes(StandardCharsets.UTF_8), "text/xml");
	}
}

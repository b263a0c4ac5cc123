package svc.responders.objects;

import java.io.Serializable;

/**
 * Reponse du pilote : le corps et son type de contenu.
 */
public class PiloteResponse implements Serializable {

	private byte[] body;

	private String contentType;

	/**
	 * Leaves body and contentType null.
	 */
	public PiloteResponse() {
	}

	public PiloteResponse(byte[] body, String contentType) {
		// The array is kept by reference, not copied.
		this.body = body;
		this.contentType = contentType;
	}

	public byte[] getBody() {
		return body;
	}

	public String getContentType() {
		return contentType;
	}
}

package svc.common.errors;

import java.io.Serializable;

/**
 * Erreur rendue par un module : code, message et type ('T' technique, 'F' fonctionnelle).
 */
public class SVCError implements Serializable {

	private final int code;

	private final String message;

	private final char type;

	public SVCError(int code, String message, char type) {
		this.code = code;
		this.message = message;
		// Nothing checks the type. ErrorTypes uses only 'T' and 'F'.
		this.type = type;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public char getType() {
		return type;
	}
}

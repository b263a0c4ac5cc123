/* Plain stand-in for the PRIS certificate-profile library (no registry serves it): the codes Validation.check returns. */
package BV.validation;

public enum RETURN_CODE {
	OK(0), UNRECOGNIZED_INPUT_FORMAT(1), CATEGORY_NOT_HANDLED(2);

	private final int value;

	RETURN_CODE(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}

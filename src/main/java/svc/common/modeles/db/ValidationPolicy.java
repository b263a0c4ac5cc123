/*
 * Holds one validation policy as read from the database: its id, its version, one on/off flag per
 * module and a map from parameter name to value.
 */
package svc.common.modeles.db;

import java.io.Serializable;
import java.util.Map;

/**
 * Politique de validation (PV) : les modules qu'elle active et ses parametres.
 */
public class ValidationPolicy implements Serializable {

	private final String idvp;

	private final String version;

	private final boolean vercer;

	private final boolean valrev;

	private final boolean vercac;

	private final boolean sigrep;

	/**
	 * The map is stored as given, without a copy; getPolParam reads it, so it must not be null.
	 */
	private final Map<String, String> params;

	public ValidationPolicy(String idvp, String version, boolean vercer, boolean valrev, boolean vercac, boolean sigrep,
			Map<String, String> params) {
		this.idvp = idvp;
		this.version = version;
		this.vercer = vercer;
		this.valrev = valrev;
		this.vercac = vercac;
		this.sigrep = sigrep;
		this.params = params;
	}

	public String getIdvp() {
		return idvp;
	}

	public String getVersion() {
		return version;
	}

	/** La valeur du parametre, "" s'il est absent. */
	public String getPolParam(String name) {
		// A missing name and a stored null both come back as the empty string, so callers cannot
		// tell an absent parameter from an empty one.
		String value = params.get(name);
		return value == null ? "" : value;
	}

	public boolean isVercerActivated() {
		return vercer;
	}

	public boolean isValrevActivated() {
		return valrev;
	}

	public boolean isVercacActivated() {
		return vercac;
	}

	public boolean isSigrepActivated() {
		return sigrep;
	}
}

/*
 * Fixed catalogue of SVCError constants shared by the modules, each pairing a numeric code with a
 * message and a type letter.
 */
package svc.common.errors;

/**
 * Erreurs connues des modules : 1xx pilote, 2xx vercer, 3xx valrev, 4xx vercac.
 */
public class ErrorTypes {

	/**
	 * The pilote group, codes 101 to 107, covers reading the request and finding its validation
	 * policy; all its codes are 'F' except the database access error.
	 */
	public static final SVCError PILOTE_UNABLE_TO_PARSE_REQUEST = new SVCError(101, "Requete XML illisible", 'F');
	public static final SVCError PILOTE_INCOMPLETE_XML_REQUEST = new SVCError(102, "Attribut manquant dans la requete XML", 'F');
	public static final SVCError PILOTE_NOT_SUPPORTED_XML_REQUEST_VERSION = new SVCError(103, "Version du protocole non supportee", 'F');
	public static final SVCError PILOTE_UNABLE_TO_PARSE_CERT = new SVCError(104, "Certificat illisible", 'F');
	public static final SVCError PILOTE_SQL_EXCEPTION = new SVCError(105, "Erreur d'acces a la base de donnees", 'T');
	public static final SVCError PILOTE_UNKNOWN_PV = new SVCError(106, "Politique de validation inconnue", 'F');
	public static final SVCError PILOTE_INVALID_PV = new SVCError(107, "Aucun module actif dans la politique de validation", 'F');

	/**
	 * Each module group opens with an x00 internal error typed 'T', so the hundreds digit names
	 * the module and 00 marks its generic technical failure.
	 */
	public static final SVCError VERCER_INTERNAL_ERROR = new SVCError(200, "Erreur interne de vercer", 'T');
	public static final SVCError VERCER_NO_OID_FOR_EE = new SVCError(201, "Une PC ne doit pas etre donnee pour un certificat EE", 'F');
	public static final SVCError VERCER_NO_CA = new SVCError(202, "Le parametre aC n'est pas defini dans la PV", 'F');
	public static final SVCError VERCER_INCORRECT_VERSION = new SVCError(203, "Le certificat n'est pas en version 3", 'F');
	public static final SVCError VERCER_NO_SERIAL_NUMBER = new SVCError(204, "Numero de serie absent", 'F');
	public static final SVCError VERCER_NO_SIGNATURE_ALGO = new SVCError(205, "Algorithme de signature absent", 'F');
	public static final SVCError VERCER_NO_ISSUER = new SVCError(206, "Emetteur absent", 'F');
	public static final SVCError VERCER_NO_SUBJECT_PUBKEY_INFO = new SVCError(207, "Cle publique du sujet absente", 'F');
	public static final SVCError VERCER_NO_SUBJECT = new SVCError(208, "Sujet absent", 'F');
	/**
	 * Same message as VALREV_EXPIRED, and the next entry matches VALREV_NOTYETVALID; only the
	 * code, 209 versus 302 or 210 versus 303, tells which module raised it.
	 */
	public static final SVCError VERCER_CERT_EXPIRED = new SVCError(209, "Certificat expire", 'F');
	public static final SVCError VERCER_CERT_NOT_YET_VALID = new SVCError(210, "Certificat pas encore valide", 'F');
	public static final SVCError VERCER_UNKNOWN_AC = new SVCError(211, "AC emettrice inconnue", 'F');
	public static final SVCError VERCER_SIGNATURE_INCORRECT = new SVCError(212, "Signature du certificat incorrecte", 'F');
	/**
	 * Apart from the x00 entries, only three codes are typed 'T': this one, 105 and 304.
	 */
	public static final SVCError VERCER_NO_SUCH_PROVIDER_EXCEPTION = new SVCError(213, "Fournisseur cryptographique absent", 'T');
	public static final SVCError VERCER_EXTENDEDKEYUSAGE_NOT_CONFORM = new SVCError(214, "ExtendedKeyUsage non conforme a la PV", 'F');
	public static final SVCError VERCER_CA_NOT_CONFORM = new SVCError(215, "BasicConstraints non conforme au type de certificat", 'F');
	public static final SVCError VERCER_UNAUTHORIZED_PC = new SVCError(216, "PC non autorisee", 'F');
	public static final SVCError VERCER_PRIVATEKEYUSAGEPERIOD_NOT_CONFORM = new SVCError(217, "Hors de la periode d'usage de la cle privee", 'F');

	public static final SVCError VALREV_INTERNAL_ERROR = new SVCError(300, "Erreur interne de valrev", 'T');
	public static final SVCError VALREV_REVOQUED = new SVCError(301, "Certificat revoque", 'F');
	public static final SVCError VALREV_EXPIRED = new SVCError(302, "Certificat expire", 'F');
	public static final SVCError VALREV_NOTYETVALID = new SVCError(303, "Certificat pas encore valide", 'F');
	/**
	 * Typed 'T' while the other valrev verdicts are 'F', because it reports unavailability rather
	 * than a certificate state.
	 */
	public static final SVCError VALREV_TRY_LATER = new SVCError(304, "Service indisponible, reessayer plus tard", 'T');

	/**
	 * Codes 401 to 404 concern the CA certificates along the certification path rather than the
	 * checked certificate.
	 */
	public static final SVCError VERCAC_INTERNAL_ERROR = new SVCError(400, "Erreur interne de vercac", 'T');
	public static final SVCError VERCAC_UNKNOWN_AC = new SVCError(401, "AC inconnue dans le chemin de certification", 'F');
	public static final SVCError VERCAC_AC_EXPIRED = new SVCError(402, "AC hors de sa periode de validite", 'F');
	public static final SVCError VERCAC_AC_REVOKED = new SVCError(403, "AC revoquee", 'F');
	public static final SVCError VERCAC_SIGNATURE_INCORRECT = new SVCError(404, "Signature d'une AC du chemin incorrecte", 'F');
}

package svc.common.crypto;

import codec.ocsp.BasicOCSPResponse;
import codec.ocsp.OCSPResponse;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.apache.log4j.Logger;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Signature des reponses par la cle du repondeur.
 */
public class SigRep {

	private static Logger logger = Logger.getLogger(SigRep.class);

	/** La reponse, sa reponse basique signee et portant le certificat du repondeur. */
	public static OCSPResponse sign(OCSPResponse response) throws Exception {
		Crypto crypto = Crypto.getInstance();
		BasicOCSPResponse basic = response.getBasicOCSPResponse();
		ContentSigner signer = signer(crypto);
		// Only the TBS response data is signed. The signer must receive all its bytes before
		// getSignature is called.
		signer.getOutputStream().write(basic.getTBSResponseData());
		// Only the responder certificate is attached, not its CA.
		basic.setSignature(signer.getAlgorithmIdentifier(), signer.getSignature(), new X509Certificate[] { crypto.getCertificate() });
		return new OCSPResponse(basic);
	}

	/** La signature en Base64 du texte (UTF-8), ou null en cas d'echec. */
	public static String signAndBase64(String text) {
		try {
			ContentSigner signer = signer(Crypto.getInstance());
			signer.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
			// Standard Base64 on one line, unlike the PEM certificates.
			return Base64.getEncoder().encodeToString(signer.getSignature());
		} catch (Exception e) {
			logger.error("signature impossible", e);
			return null;
		}
	}

	private static ContentSigner signer(Crypto crypto) throws Exception {
		String algorithm = crypto.getPrivateKey().getAlgorithm();
		// JCA names EC keys "EC", but the signature algorithm is "SHA256withECDSA". An RSA key
		// gives "SHA256withRSA". A new signer is built per call because a ContentSigner yields one
		// signature.
		return new JcaContentSignerBuilder("SHA256with" + ("EC".equals(algorithm) ? "ECDSA" : algorithm)).build(crypto.getPrivateKey());
	}
}

/*
 * Runs the responder end to end on an in-memory H2 database. Class setup builds EC certificates,
 * writes the responder key to a PKCS#12 file, starts Responder and fills the CA, revocation,
 * trust-domain and policy tables. The OCSP and XML tests go through PiloteService; the module
 * tests call VercerService, ValrevService and VercacService with policies from pv; the last test
 * expects an SNMP trap over UDP when the naming lookup fails.
 */
package svc.responders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import svc.common.modeles.db.ValidationPolicy;
import svc.common.tools.DBSource;
import svc.responders.ejbservice.PiloteService;
import svc.responders.ejbservice.ValrevService;
import svc.responders.ejbservice.VercacService;
import svc.responders.ejbservice.VercerService;

/**
 * The two jobs through PiloteService in the embedded container, then the module rules they rest on.
 */
public class ResponderTest {

	/**
	 * One day in milliseconds, 24 × 3600 × 1000; the validity offsets given to cert are multiples
	 * of it.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Policy OID put in the user certificates; setup records it under ROOT and links it to PVALL,
	 * and vercerRules also passes it as idCP.
	 */
	private static final String P1 = "1.2.250.1.999.2.1";
	private static KeyPair rootKey, subKey, responderKey;
	/**
	 * Set once by start and shared by every test; sub, revokedSub and expiredSub all carry subKey,
	 * so anything subKey signs verifies against any of them.
	 */
	private static X509Certificate root, sub, revokedSub, expiredSub, good, revoked, underRevokedSub, responder;

	private static KeyPair key() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(256);
		return g.generateKeyPair();
	}

	/**
	 * from and to are millisecond offsets from now, so -DAY and 100 * DAY give a certificate valid
	 * from a day ago for a hundred days. The issuer name is written apart from signer, which lets
	 * tests build certificates whose named issuer did not sign them. CA certificates get
	 * keyCertSign, others digitalSignature, both critical; a null policy leaves out
	 * certificatePolicies.
	 */
	private static X509Certificate cert(String dn, KeyPair key, String issuer, PrivateKey signer, long serial, long from, long to,
			boolean ca, String policy) throws Exception {
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial),
				new Date(System.currentTimeMillis() + from), new Date(System.currentTimeMillis() + to), new X500Name(dn), key.getPublic());
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		b.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign : KeyUsage.digitalSignature));
		if (policy != null) {
			b.addExtension(Extension.certificatePolicies, false, new CertificatePolicies(new PolicyInformation(new org.bouncycastle.asn1.ASN1ObjectIdentifier(policy))));
		}
		return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer)));
	}

	/**
	 * Parameters are bound in order from index 1; an X509Certificate argument is stored as the
	 * Base64 text of its DER encoding, other values as they are.
	 */
	private static void sql(Connection con, String sql, Object... args) throws Exception {
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i] instanceof X509Certificate ? Base64.getEncoder().encodeToString(((X509Certificate) args[i]).getEncoded()) : args[i]);
			}
			ps.executeUpdate();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		rootKey = key();
		subKey = key();
		responderKey = key();
		// Serials: root 10, sub 11, revokedSub 12, expiredSub 13, good 1, revoked 2,
		// underRevokedSub 3; the revocation rows below name 2 and 12 under ROOT.
		root = cert("CN=Test CA", rootKey, "CN=Test CA", rootKey.getPrivate(), 10, -DAY, 100 * DAY, true, null);
		sub = cert("CN=Sub CA", subKey, "CN=Test CA", rootKey.getPrivate(), 11, -DAY, 100 * DAY, true, null);
		revokedSub = cert("CN=Revoked Sub CA", subKey, "CN=Test CA", rootKey.getPrivate(), 12, -DAY, 100 * DAY, true, null);
		// Valid from nine days ago to a day ago, so already expired.
		expiredSub = cert("CN=Expired Sub CA", subKey, "CN=Test CA", rootKey.getPrivate(), 13, -9 * DAY, -DAY, true, null);
		good = cert("CN=good", key(), "CN=Test CA", rootKey.getPrivate(), 1, -DAY, 50 * DAY, false, P1);
		revoked = cert("CN=revoked", key(), "CN=Test CA", rootKey.getPrivate(), 2, -DAY, 50 * DAY, false, P1);
		// Named as issued by Revoked Sub CA and signed with subKey, so it chains to revokedSub,
		// which ROOT revokes.
		underRevokedSub = cert("CN=user", key(), "CN=Revoked Sub CA", subKey.getPrivate(), 3, -DAY, 50 * DAY, false, P1);
		// Self-signed under a name no CA row has, so tests also use it as a certificate of unknown
		// issuer.
		responder = cert("CN=Responder", responderKey, "CN=Responder", responderKey.getPrivate(), 1, -DAY, 100 * DAY, false, null);
		File p12 = File.createTempFile("responder", ".p12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("responder", responderKey.getPrivate(), "changeit".toCharArray(), new Certificate[] { responder });
		try (FileOutputStream out = new FileOutputStream(p12)) {
			ks.store(out, "changeit".toCharArray());
		}
		System.setProperty("crypto.keystore", p12.getPath());
		// Both properties are set before Responder.start; DB_CLOSE_DELAY=-1 keeps the H2 in-memory
		// database alive after its last connection closes, so the rows inserted here stay visible
		// to the responder.
		System.setProperty("DGIOracleDS.JdbcUrl", "jdbc:h2:mem:svc;DB_CLOSE_DELAY=-1");
		Responder.start();
		try (Connection con = DBSource.getFrontOfficeConnection()) {
			String[] cas = { "ROOT", "SUB", "REVSUB", "EXPSUB" };
			X509Certificate[] caCerts = { root, sub, revokedSub, expiredSub };
			for (int i = 0; i < cas.length; i++) {
				sql(con, "INSERT INTO ca VALUES (?, ?, ?, ?, ?)", cas[i], caCerts[i], new java.sql.Timestamp(System.currentTimeMillis() - DAY),
						new java.sql.Timestamp(System.currentTimeMillis() + DAY), new java.sql.Timestamp(System.currentTimeMillis() - 3600000));
			}
			// Serial 2 with reason 1 and a last timestamp that valrevStatuses expects as
			// downloadtime.
			sql(con, "INSERT INTO revoked_certificate VALUES ('ROOT', '2', TIMESTAMP '2026-01-02 03:04:05', 1, TIMESTAMP '2026-01-03 00:00:00')");
			// Serial 12, the revokedSub certificate, with reason 2 and no last timestamp, making
			// revokedSub a revoked CA.
			sql(con, "INSERT INTO revoked_certificate VALUES ('ROOT', '12', TIMESTAMP '2026-01-02 03:04:05', 2, NULL)");
			// Three trust-domain OIDs ending in 3, 4 and 5, each mapped to a policy; the OCSP
			// tests pick them by full OID as requestor name or by the last arc alone as domaine.
			sql(con, "INSERT INTO trust_domain VALUES ('1.2.250.1.999.1.3', 'PVOCSP'), ('1.2.250.1.999.1.4', 'PVSIGN'), ('1.2.250.1.999.1.5', 'PVALL')");
			// PVNONE shares the .5 domain with PVALL and has every flag off; PVALL is version 2,
			// the others version 1.
			sql(con, "INSERT INTO validation_policy VALUES ('PVOCSP', '1.2.250.1.999.1.3', 'OCSP', 1, FALSE, TRUE, TRUE, FALSE),"
					+ " ('PVSIGN', '1.2.250.1.999.1.4', 'SIGN', 1, FALSE, TRUE, FALSE, TRUE), ('PVALL', '1.2.250.1.999.1.5', 'ALL', 2, TRUE, TRUE, TRUE, TRUE),"
					+ " ('PVNONE', '1.2.250.1.999.1.5', 'NONE', 1, FALSE, FALSE, FALSE, FALSE)");
			sql(con, "INSERT INTO pv_param VALUES ('PVALL', 'aC', 'N')");
			// P1 is bound to ROOT with category PRIS v2, which the stub Validation.check accepts.
			sql(con, "INSERT INTO certificate_policy VALUES (?, 'ROOT', FALSE, 'PRIS v2')", P1);
			sql(con, "INSERT INTO pv_certificate_policy VALUES ('PVALL', ?)", P1);
		}
	}

	private static OCSPResp ocsp(String requestor, String domaine, X509Certificate issuer, X509Certificate... certs) throws Exception {
		OCSPReqBuilder b = new OCSPReqBuilder();
		// One SHA-1 CertificateID per certificate, all against the same issuer; a requestor OID
		// goes in as a registeredID name, and the fixed nonce is always sent so its echo can be
		// checked.
		for (X509Certificate c : certs) {
			b.addRequest(new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
					new JcaX509CertificateHolder(issuer), c.getSerialNumber()));
		}
		if (requestor != null) {
			b.setRequestorName(new GeneralName(GeneralName.registeredID, requestor));
		}
		b.setRequestExtensions(new Extensions(new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(new byte[] { 4, 2, 4, 2 }))));
		return ocsp(b.build().getEncoded(), domaine);
	}

	private static OCSPResp ocsp(byte[] request, String domaine) throws Exception {
		// The bytes reach PiloteService as if from localhost port 0, with domaine as trust domain,
		// and the body is parsed back as an OCSP response.
		return new OCSPResp(new PiloteService().ocspRequest(new ByteArrayInputStream(request), "localhost", 0, domaine).getBody());
	}

	private static boolean signedByResponder(BasicOCSPResp basic) throws Exception {
		return basic.isSignatureValid(new JcaContentVerifierProviderBuilder().build(responder));
	}

	@Test
	public void ocspJobAnswersGoodAndRevokedSigned() throws Exception {
		OCSPResp resp = ocsp(null, null, root, good, revoked);
		assertEquals(OCSPResp.SUCCESSFUL, resp.getStatus());
		BasicOCSPResp basic = (BasicOCSPResp) resp.getResponseObject();
		assertTrue(signedByResponder(basic));
		SingleResp[] single = basic.getResponses();
		assertNull(single[0].getCertStatus());
		RevokedStatus rev = (RevokedStatus) single[1].getCertStatus();
		// Reason and time come from the serial 2 row inserted in start.
		assertEquals(1, rev.getRevocationReason());
		assertEquals(java.sql.Timestamp.valueOf("2026-01-02 03:04:05").getTime(), rev.getRevocationTime().getTime());
		assertTrue(single[0].getNextUpdate().after(new Date()));
		assertTrue(basic.hasExtensions() && basic.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce) != null);
		assertTrue(basic.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nocheck) != null);
	}

	@Test
	public void ocspUnknownIssuerAndMalformedRequest() throws Exception {
		assertEquals(OCSPResp.MALFORMED_REQUEST, ocsp("not an ocsp request".getBytes(), null).getStatus());
		// With the responder certificate as issuer the name and key hashes match no CA row, so the
		// serial gets an unknown status.
		BasicOCSPResp basic = (BasicOCSPResp) ocsp(null, null, responder, good).getResponseObject();
		assertTrue(basic.getResponses()[0].getCertStatus() instanceof UnknownStatus);
	}

	@Test
	public void ocspTrustDomainPolicyDecides() throws Exception {
		// PVOCSP: valrev and vercac on, sigrep off: a good certificate under a revoked CA becomes revoked, unsigned
		BasicOCSPResp basic = (BasicOCSPResp) ocsp(null, "3", revokedSub, underRevokedSub).getResponseObject();
		assertTrue(basic.getResponses()[0].getCertStatus() instanceof RevokedStatus);
		// A zero-length signature marks an unsigned response.
		assertEquals(0, basic.getSignature().length);
		// The requestor name carries the full trust-domain OID in place of domaine and reaches
		// PVOCSP too.
		basic = (BasicOCSPResp) ocsp("1.2.250.1.999.1.3", null, root, good).getResponseObject();
		assertNull(basic.getResponses()[0].getCertStatus());
		// PVSIGN signs; PVALL has vercer on
		assertTrue(signedByResponder((BasicOCSPResp) ocsp(null, "4", root, good).getResponseObject()));
		assertEquals(OCSPResp.INTERNAL_ERROR, ocsp("1.2.250.1.999.1.5", null, root, good).getStatus());
	}

	private static String xml(String attributes, String certificate) {
		String request = "<svcrequest " + attributes + "><certificate>" + certificate + "</certificate></svcrequest>";
		return new String(new PiloteService().xmlRequest(new ByteArrayInputStream(request.getBytes()), "localhost", 0).getBody(), StandardCharsets.UTF_8);
	}

	private static String b64(X509Certificate cert) throws Exception {
		return Base64.getEncoder().encodeToString(cert.getEncoded());
	}

	@Test
	public void xmlJobValidatesWithEveryModule() throws Exception {
		// ALL.2 names the policy by label and version, ALL at version 2, which is PVALL.
		String resp = xml("svcversion=\"1.0\" trustdom=\"1.2.250.1.999.1.5\" validationpolicy=\"ALL.2\" nonce=\"n1\"", b64(good));
		assertTrue(resp, resp.contains("<idvp>PVALL</idvp>\n<version>2</version>\n<serialnumber>1</serialnumber>"));
		assertTrue(resp, resp.contains("<nonce>n1</nonce>\n<status>\n</status>\n<status>\n<revocation>"));
		assertTrue(resp, resp.contains("<certstatus>0</certstatus>") && !resp.contains("<error>"));
		assertTrue(resp, resp.contains("<certpath>\n<ca>\n<idca>ROOT</idca>"));
		// The signed span runs from <response> through the closing tag and its newline; 12 is the
		// length of "</response>\n".
		String signed = resp.substring(resp.indexOf("<response>"), resp.indexOf("</response>\n") + 12);
		Signature sig = Signature.getInstance("SHA256withECDSA");
		sig.initVerify(responder);
		sig.update(signed.getBytes(StandardCharsets.UTF_8));
		// 11 is the length of "<signature>", so the Base64 between the tags is decoded and checked
		// against the signed span's UTF-8 bytes.
		assertTrue(sig.verify(Base64.getDecoder().decode(resp.substring(resp.indexOf("<signature>") + 11, resp.indexOf("</signature>")))));
	}

	@Test
	public void xmlRequestErrors() throws Exception {
		String ok = "svcversion=\"1.0\" trustdom=\"1.2.250.1.999.1.5\" ";
		// 102 without validationpolicy, 103 for svcversion 9.9 with an unknown trustdom, 104 for
		// content that is not a certificate, 106 for an unknown policy or a label without version,
		// 107 for PVNONE.
		assertTrue(xml("svcversion=\"1.0\" trustdom=\"1.2.250.1.999.1.5\"", b64(good)).contains("<code>102</code>"));
		assertTrue(xml("svcversion=\"9.9\" trustdom=\"x\" validationpolicy=\"ALL.2\"", b64(good)).contains("<code>103</code>"));
		assertTrue(xml(ok + "validationpolicy=\"ALL.2\"", "AAAA").contains("<code>104</code>"));
		assertTrue(xml(ok + "validationpolicy=\"UNKNOWN.1\"", b64(good)).contains("<code>106</code>"));
		assertTrue(xml(ok + "validationpolicy=\"ALL\"", b64(good)).contains("<code>106</code>"));
		assertTrue(xml(ok + "validationpolicy=\"NONE.1\"", b64(good)).contains("<code>107</code>"));
		String revokedResp = xml(ok + "validationpolicy=\"ALL.2\"", b64(revoked));
		// A revoked certificate gives 301, and the response then has no certpath element.
		assertTrue(revokedResp, revokedResp.contains("<code>301</code>") && !revokedResp.contains("<certpath>"));
	}

	private static ValidationPolicy pv(String... params) {
		// Arguments are taken as key, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException at the last key.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return new ValidationPolicy("PVALL", "2", true, true, true, true, map);
	}

	private static String vercer(X509Certificate cert, ValidationPolicy vp, String idCP) throws Exception {
		return new VercerService().validate(new codec.x509.X509Certificate(cert.getEncoded()), vp, idCP).toXml();
	}

	@Test
	public void vercerRules() throws Exception {
		// An empty status element means no rule failed: good under aC=N and no idCP.
		assertEquals("<status>\n</status>\n", vercer(good, pv("aC", "N"), null));
		assertTrue(vercer(good, pv(), null).contains("<code>202</code>"));
		assertTrue(vercer(good, pv("aC", "N"), P1).contains("<code>201</code>"));
		// aC=Y gives 215 both for good, whose basicConstraints say it is not a CA, and for a
		// certificate with no extensions at all.
		assertTrue(vercer(good, pv("aC", "Y"), null).contains("<code>215</code>"));
		X509Certificate noKeyUsage = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.TEN,
				new Date(System.currentTimeMillis() - DAY), new Date(System.currentTimeMillis() + DAY), new X500Name("CN=x"), key().getPublic())
				.build(new JcaContentSignerBuilder("SHA256withECDSA").build(rootKey.getPrivate())));
		assertTrue(vercer(noKeyUsage, pv("aC", "Y"), null).contains("<code>215</code>"));
		// Signed with subKey while naming Test CA: 212; a foreign policy OID: 216; expired: 209;
		// an issuer name no CA has: 211.
		assertTrue(vercer(cert("CN=x", key(), "CN=Test CA", subKey.getPrivate(), 5, -DAY, DAY, false, P1), pv("aC", "N"), null).contains("<code>212</code>"));
		assertTrue(vercer(cert("CN=x", key(), "CN=Test CA", rootKey.getPrivate(), 6, -DAY, DAY, false, "1.2.3.4"), pv("aC", "N"), null).contains("<code>216</code>"));
		assertTrue(vercer(cert("CN=x", key(), "CN=Test CA", rootKey.getPrivate(), 7, -3 * DAY, -DAY, false, P1), pv("aC", "N"), null).contains("<code>209</code>"));
		assertTrue(vercer(cert("CN=x", key(), "CN=Nobody", subKey.getPrivate(), 8, -DAY, DAY, false, P1), pv("aC", "N"), null).contains("<code>211</code>"));
	}

	@Test
	public void valrevStatuses() throws Exception {
		codec.x509.X509Certificate unknown = new codec.x509.X509Certificate(responder.getEncoded());
		// The responder certificate has no CA row; with unknown=V it is reported good, without any
		// parameter as status 1 with code 301.
		String resp = new ValrevService().getXmlOCSPResponse(unknown, pv("unknown", "V")).toXml();
		assertTrue(resp, resp.contains("<certstatus>0</certstatus>") && !resp.contains("<error>"));
		resp = new ValrevService().getXmlOCSPResponse(unknown, pv()).toXml();
		assertTrue(resp, resp.contains("<certstatus>1</certstatus>") && resp.contains("<code>301</code>"));
		resp = new ValrevService().getXmlOCSPResponse(new codec.x509.X509Certificate(revoked.getEncoded()), pv()).toXml();
		// Only the date part of revocationtime is checked, while downloadtime must match the
		// inserted value exactly, in UTC.
		assertTrue(resp, resp.contains("<revocationtime>2026-01-02T") && resp.contains("<downloadtime>2026-01-03T00:00:00Z</downloadtime>"));
	}

	@Test
	public void vercacPathErrors() throws Exception {
		VercacService vercac = new VercacService();
		String path = vercac.xmlValidPath("CN=Sub CA", pv(), "").toXml();
		// The CA is looked up by subject DN, and the path lists it before ROOT, child first.
		assertTrue(path, path.contains("<idca>SUB</idca>") && path.indexOf("<idca>ROOT</idca>") > path.indexOf("<idca>SUB</idca>"));
		assertTrue(vercac.xmlValidPath("CN=Sub CA", null, "").toXml().contains("<idca>SUB</idca>"));
		// 401 for a DN no CA has, 403 for the CA that ROOT revokes, 402 for the expired one.
		assertTrue(vercac.xmlValidPath("CN=Nobody", pv(), "").toXml().contains("<code>401</code>"));
		assertTrue(vercac.xmlValidPath("CN=Revoked Sub CA", pv(), "").toXml().contains("<code>403</code>"));
		assertTrue(vercac.xmlValidPath("CN=Expired Sub CA", pv(), "").toXml().contains("<code>402</code>"));
	}

	@Test
	public void lookupFailureSendsTrap() throws Exception {
		// The previous factory is saved so the finally block can put it back for later tests.
		String factory = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
		try (DatagramSocket manager = new DatagramSocket(0, java.net.InetAddress.getLoopbackAddress())) {
			manager.setSoTimeout(5000);
			System.setProperty("snmp.manager", "udp:127.0.0.1/" + manager.getLocalPort());
			// An unknown naming factory makes the PiloteService constructor fail, which must send
			// a trap to the snmp.manager address; receive gives up after five seconds.
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "no.such.Factory");
			try {
				new PiloteService();
				fail();
			} catch (RuntimeException expected) {
			}
			DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
			manager.receive(packet);
			// ISO-8859-1 maps each byte to one char, so the text search cannot fail on bytes that
			// are not valid text.
			assertTrue(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1).contains("connexionpilote"));
		} finally {
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, factory);
		}
	}
}

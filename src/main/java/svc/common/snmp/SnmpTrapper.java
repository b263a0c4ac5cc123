/*
 * Sends one SNMP v2c trap per call to the manager address and community read from Environment,
 * carrying the application, the object and a severity under the configured trap OID. Failures are
 * logged and never thrown, so the caller continues whether or not the send worked.
 */
package svc.common.snmp;

import java.io.IOException;
import java.lang.management.ManagementFactory;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import svc.common.environment.Environment;

/**
 * Envoi de traps SNMP v2c au manager de config_appli.properties (snmp.manager, snmp.community, snmp.trapoid).
 */
public class SnmpTrapper {

	private static Logger logger = Logger.getLogger(SnmpTrapper.class);

	/**
	 * @param application l'application en defaut
	 * @param object l'objet en defaut
	 * @param severity la gravite
	 */
	public void trap(String application, String object, int severity) {
		Environment env = Environment.getInstance();
		String trapOid = env.getProperty("snmp.trapoid");
		try {
			CommunityTarget target = new CommunityTarget(GenericAddress.parse(env.getProperty("snmp.manager")),
					new OctetString(env.getProperty("snmp.community")));
			target.setVersion(SnmpConstants.version2c);
			PDU pdu = new PDU();
			pdu.setType(PDU.TRAP);
			// sysUpTime counts hundredths of a second, so the JVM uptime in milliseconds is
			// divided by 10; 123456 ms gives 12345 ticks.
			pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(ManagementFactory.getRuntimeMXBean().getUptime() / 10)));
			pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(trapOid)));
			// The three payload values sit under the trap OID with the suffixes .1, .2 and .3;
			// with a trap OID of 1.2.3, the severity goes under 1.2.3.3.
			pdu.add(new VariableBinding(new OID(trapOid + ".1"), new OctetString(application)));
			pdu.add(new VariableBinding(new OID(trapOid + ".2"), new OctetString(object)));
			pdu.add(new VariableBinding(new OID(trapOid + ".3"), new Integer32(severity)));
			// A new UDP transport is opened for each trap and closed in finally, even when send
			// throws.
			Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
			try {
				snmp.send(pdu, target);
			} finally {
				snmp.close();
			}
		} catch (IOException | RuntimeException e) {
			logger.error("envoi du trap SNMP impossible : " + application + "/" + object, e);
		}
	}
}

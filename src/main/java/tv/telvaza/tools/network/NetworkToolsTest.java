/*
 * Checks that IPv4 strings survive a round trip through the long form and that packed values keep
 * address order for range tests.
 */
package tv.telvaza.tools.network;

import junit.framework.TestCase;

public class NetworkToolsTest extends TestCase {

	public void testIpConversion() {
		// The padded octet 013 parses as 13, so the round trip yields the unpadded form.
		long ipValue = NetworkTools.convertIpToLong("12.013.4.215");
		String ip = NetworkTools.convertLongToIp(ipValue).toString();
		assertEquals("12.13.4.215",ip);
		
		
		long ip1 = NetworkTools.convertIpToLong("10.1.1.1");
		long ip2 = NetworkTools.convertIpToLong("10.3.1.1");
		long ipTest = NetworkTools.convertIpToLong("10.3.2.1");
		assertEquals(false, ipTest > ip1 && ipTest < ip2);
		ipTest = NetworkTools.convertIpToLong("10.1.2.1");
		assertEquals(true, ipTest > ip1 && ipTest < ip2);
		ip1 = NetworkTools.convertIpToLong("10.1.1.1");
		ip2 = NetworkTools.convertIpToLong("10.1.1.255");
		ipTest = NetworkTools.convertIpToLong("10.1.1.232");
		assertEquals(true, ipTest > ip1 && ipTest < ip2);
	}

}

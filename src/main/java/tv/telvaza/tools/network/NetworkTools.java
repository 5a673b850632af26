/*
 * Static helpers for IPv4 and MAC address strings, URL building, reachability checks and a cached
 * view of the local network interfaces. IPv4 text comes in two forms: padded, with three digits
 * per octet (getWellFormedIp, checkIp), and normal (getNormalIp); several methods expect one form
 * or the other. getAllIps scans the interfaces and fills three static caches together (addresses,
 * interface names, name-to-address map), which the device lookups and forceAllIps read or
 * override. Multicast rewriting is switched on by enableMulticastConverting and then applied by
 * convertToMulticastIpIfNeeded, using static state as well.
 */
package tv.telvaza.tools.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import tv.telvaza.tools.logging.Logger;

/**
 * Main class for Network functions
 */
public class NetworkTools {

	private NetworkTools(){
		
	}

	public static String getUrl(String root, String action, Object... parameters) {
		StringBuilder builder = new StringBuilder(root.length() + 8 * parameters.length);
		builder.append(root);
		if (action != null) {
			builder.append(action);
		}
		builder.append("?");
		for (int i = 0; i < parameters.length; i += 2) {
			builder.append(parameters[i]).append('=').append(parameters[i + 1]).append("&");
		}
		if (builder.charAt(builder.length() - 1) == '&')
			builder.setLength(builder.length() - 1);
		return builder.toString();
	}

	/**
	 * Accepts only the 17-character colon form with hex digits in either case, e.g.
	 * 00:1A:2b:3C:4d:5E.
	 */
	public static boolean checkMacAddress(String macAddress) {
		if (macAddress == null)
			return false;
		if (macAddress.length() != 17)
			return false;
		// The added colon lets each of the six groups, the last included, be checked the same way
		// as hex, hex, colon.
		macAddress += ":";
		for (int i = 0; i < 6; i++) {
			if (!isHexChar(macAddress.charAt(i * 3)) || !isHexChar(macAddress.charAt(i * 3 + 1)) || macAddress.charAt(i * 3 + 2) != ':')
				return false;
		}

		return true;
	}

	public static boolean checkIp(String ipString) {
		if (ipString == null)
			return false;
		if (ipString.length() != 15)
			return false;
		if (!Character.isDigit(ipString.charAt(0)) || !Character.isDigit(ipString.charAt(1)) || !Character.isDigit(ipString.charAt(2)) || !Character.isDigit(ipString.charAt(4)) || !Character.isDigit(ipString.charAt(5)) || !Character.isDigit(ipString.charAt(6))
				|| !Character.isDigit(ipString.charAt(8)) || !Character.isDigit(ipString.charAt(9)) || !Character.isDigit(ipString.charAt(10)) || !Character.isDigit(ipString.charAt(12)) || !Character.isDigit(ipString.charAt(13)) || !Character.isDigit(ipString.charAt(14))
				|| ipString.charAt(3) != '.' || ipString.charAt(7) != '.' || ipString.charAt(11) != '.') {
			return false;
		}
		int num = parseInt(ipString.charAt(0)) * 100 + parseInt(ipString.charAt(1)) * 10 + parseInt(ipString.charAt(2));
		if (num > 255)
			return false;
		num = parseInt(ipString.charAt(4)) * 100 + parseInt(ipString.charAt(5)) * 10 + parseInt(ipString.charAt(6));
		if (num > 255)
			return false;
		num = parseInt(ipString.charAt(8)) * 100 + parseInt(ipString.charAt(9)) * 10 + parseInt(ipString.charAt(10));
		if (num > 255)
			return false;
		num = parseInt(ipString.charAt(12)) * 100 + parseInt(ipString.charAt(13)) * 10 + parseInt(ipString.charAt(14));
		if (num > 255)
			return false;

		return true;
	}

	/**
	 * Maps a digit character to its value; the callers check isDigit first.
	 */
	private static int parseInt(char c) {
		return c - '0';
	}

	public static boolean isHexChar(char c) {
		if (c >= '0' && c <= '9')
			return true;
		if (c >= 'a' && c <= 'f')
			return true;
		if (c >= 'A' && c <= 'F')
			return true;
		return false;

	}

	public static String getIpString(InetAddress address) {
		String iNetAddress = address.getHostAddress();
		String ret = "";
		for (int i = 0; i < iNetAddress.length(); i++) {
			char ch = iNetAddress.charAt(i);
			if (ch == '.' || (ch >= '0' && ch <= '9')) {
				ret += ch;
			}
		}
		return getWellFormedIp(ret);
	}

	public static long convertIpToLong(String ip) {
		String[] parts = ip.split("\\.");
		return (Long.parseLong(parts[0]) << 24) + (Long.parseLong(parts[1]) << 16) + (Long.parseLong(parts[2]) << 8) + Long.parseLong(parts[3]);
	}

	/**
	 * Inverse of convertIpToLong: prints the low four bytes, highest first and unpadded, so
	 * 167838209 gives 10.1.2.1.
	 */
	public static StringBuilder convertLongToIp(long ip) {
		StringBuilder ret = new StringBuilder(23);
		ret.append((ip >> 24) & 0xFF).append('.');
		ret.append((ip >> 16) & 0xFF).append('.');
		ret.append((ip >> 8) & 0xFF).append('.');
		ret.append(ip & 0xFF);
		return ret;
	}
	
	
	public static String getWellFormedIp(String ip) {
		try {
			String[] parts = new String[4];
			int index = -1;
			int pos = 0;
			int oIndex;
			do {
				oIndex = index;
				index = ip.indexOf('.', index+1);
				if (index != -1) {
					parts[pos] = ip.substring(oIndex + 1, index);
					pos++;
				}
			} while (index != -1);
			parts[pos] = ip.substring(oIndex + 1);
			StringBuilder builder = new StringBuilder(15);
			for (int i = 0; i < 4; i++) {
				String p = getAsThreeDigitNumber(parts[i]);
				if (p == null) return null;
				builder.append(p).append('.');
			}
			// Drops the dot added after the fourth part.
			builder.setLength(builder.length() - 1);
			return builder.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getNormalIp(String ip) {
		try {
			// Dots are swapped for % so that split sees a plain separator instead of the regex
			// wildcard.
			String[] splits = ip.replace('.', '%').split("%");
			String result = "";
			for (String split : splits) {
				result += Integer.parseInt(split) + ".";
			}
			return result.substring(0, result.length() - 1);
		} catch (Exception exp) {
			Logger.e(exp, ip);
			return ip;
		}
	}

	/**
	 * Returns null if any character is not a digit; otherwise pads one to three digits with
	 * leading zeros (7 gives 007, 42 gives 042). An empty string or more than three digits gives
	 * 000.
	 */
	public static String getAsThreeDigitNumber(String num) {
		for (int i = 0; i < num.length(); i++) {
			if (!Character.isDigit(num.charAt(i)))
				return null;
		}
		if (num.length() == 1) {
			return "00" + num;
		} else if (num.length() == 2) {
			return "0" + num;
		} else if (num.length() == 3) {
			return num;
		} else {
			return "000";
		}
	}

	/**
	 * An IOException counts as unreachable and is logged unless silent; false can also mean there
	 * was no reply within timeOut milliseconds.
	 */
	public static boolean pingAddress(InetAddress address, int timeOut, boolean silent) {
		try {
			return address.isReachable(timeOut);
		} catch (IOException ex) {
			if (!silent) {
				Logger.e(ex);
				Logger.a("ip connection timed out: " + address);
			}
			return false;
		}
	}
	
	public static boolean pingAddress(String ip, int timeOut) {
		return pingAddress(ip, timeOut, false);
	}

	/**
	 * Resolves ip first; a name that cannot be resolved returns false without a reachability
	 * attempt.
	 */
	public static boolean pingAddress(String ip, int timeOut, boolean silent) {
		try {
			InetAddress inet = Inet4Address.getByName(ip);
			return pingAddress(inet, timeOut, silent);
		} catch (UnknownHostException ex) {
			if (!silent)
				Logger.e(ex);
			return false;
		}
	}

	/**
	 * Lowercases the input and keeps two characters per group, skipping positions 2, 5, 8, 11 and
	 * 14 without checking which separator they hold, e.g. 00:1A:2B:3C:4D:5E gives 001a2b3c4d5e.
	 * Any length other than 17 gives null.
	 */
	public static String getRemoveMacAddressColons(String macAddress) {
		macAddress = macAddress.toLowerCase();
		if (macAddress.length() != 17)
			return null;
		try {
			return "" + macAddress.charAt(0) + macAddress.charAt(1) + macAddress.charAt(3) + macAddress.charAt(4) + macAddress.charAt(6) + macAddress.charAt(7) + macAddress.charAt(9) + macAddress.charAt(10) + macAddress.charAt(12) + macAddress.charAt(13) + macAddress.charAt(15) + macAddress.charAt(16);
		} catch (Exception e) {
			Logger.e(e);
			return null;
		}
	}

	/**
	 * Reads the response line by line until the end of the stream; errors while opening or reading
	 * are logged.
	 */
	public static String callUrl(String urlAddress) {
		try {
			URL url = new URL(urlAddress);
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
			String inputLine = "";
			try {
				inputLine = in.readLine();

				while (inputLine != null) {
					inputLine = in.readLine();
				}
			} catch (Exception e) {
				Logger.e(e);
			}
			in.close();
			return inputLine;
		} catch (Exception e) {
			Logger.e(e);
		}
		return null;
	}

	/**
	 * Switch and prefix used by convertToMulticastIpIfNeeded; multicastIpLength is how many
	 * leading characters of each incoming ip the prefix replaces.
	 */
	private static boolean multicastConverting = false;
	private static String multicastIP = "224";// by default multicast ips are
												// considered to be 224.*
	private static int multicastIpLength = 3;

	public static void enableMulticastConverting() {
		multicastConverting = true;
	}

	/**
	 * The prefix's own length sets how much of each ip is replaced, so address should match the
	 * width of the first octet in the ips passed in later.
	 */
	public static void enableMulticastConverting(String address) {
		multicastConverting = true;
		multicastIP = address;
		multicastIpLength = address.length();
	}

	public static String convertToMulticastIpIfNeeded(String ip) {
		if (!multicastConverting)
			return ip;
		return getNormalIp(multicastIP + ip.substring(multicastIpLength));
	}

	
	// ///////////////////////////////////////// //
	//												//
	//				Static members					//
	//												//
	// ///////////////////////////////////////// //

	static ArrayList<String> allIps = null;
	/**
	 * allIps, allNames and nameToIP are replaced together by getAllIps and stay null until its
	 * first call; other methods treat null as the signal to scan.
	 */
	static ArrayList<String> allNames = null;
	static HashMap<String, String> nameToIP = null;

	/**
	 * Makes sure the name caches are filled, then stores the caller's list object itself as
	 * allIps, so later cached lookups return that same list.
	 */
	public static void forceAllIps(ArrayList<String> ips) {
		if (nameToIP == null)
			getAllIps(false);
		allIps = ips;
	}

	/**
	 * Moves preferredIP to the front, adding it if it is absent; an empty cache triggers a fresh
	 * scan first.
	 */
	public static void forceAllIps(String preferredIP) {
		if (allIps == null)
			getAllIps(false);
		if (allIps.contains(preferredIP))
			allIps.remove(preferredIP);
		allIps.add(0, preferredIP);
	}

	/**
	 * With useCache false, or before any scan, rescans through getAllIps, which also refreshes
	 * allIps and nameToIP.
	 */
	public static ArrayList<String> getNetworkDeviceNames(boolean useCache) {
		if (useCache && allNames != null)
			return allNames;
		getAllIps(useCache);
		return allNames;
	}

	/**
	 * Since put overwrites, an interface with several addresses maps to the last one enumerated,
	 * which may be IPv6 or loopback; unknown names give null.
	 */
	public static String getNetworkDeviceIP(String name, boolean useCache) {
		if (useCache && nameToIP != null)
			return nameToIP.get(name);
		getAllIps(useCache);
		return nameToIP.get(name);
	}

	public static ArrayList<String> getAllIps() {
		return getAllIps(false);
	}

	/**
	 * Rebuilds all three caches. Non-loopback IPv4 addresses are inserted at index 0, so they come
	 * before localhost in reverse enumeration order; 127.* addresses are appended after localhost,
	 * and addresses containing ':' are left out of the list. allNames and nameToIP still take
	 * every interface and address.
	 */
	public static ArrayList<String> getAllIps(boolean useCache){
		if (useCache && allIps != null)
			return allIps;

		allIps = new ArrayList<String>(10);
		allNames = new ArrayList<String>(10);
		nameToIP = new HashMap<String, String>();

		allIps.add("localhost");
		try {
			for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {
				NetworkInterface ni = e.nextElement();
				allNames.add(ni.getName());
				for (Enumeration<InetAddress> e2 = ni.getInetAddresses(); e2.hasMoreElements();) {
					InetAddress ip = e2.nextElement();
					String address = ip.getHostAddress();
					
					Logger.n("Detected IP Addresses: " + address);
					if (!address.equalsIgnoreCase("localhost")) {
						// loopback addresses go last, IPv6 addresses are skipped
						if (address.startsWith("127.")) allIps.add(address);
						else if (!address.contains(":")) allIps.add(0,address);
					}

					nameToIP.put(ni.getName(), address);
				}
			}
			printAllIps(allIps);
		} catch (Exception ex) {
			Logger.e(ex);
			printAllIps(allIps);
		}
		return allIps;
	}

	private static void printAllIps(ArrayList<String> all) {
		Logger.n("All IPs output: ");
		for (String string : all) {
			Logger.n(string);
		}
	}

	/**
	 * Check if a TCP connection can be made
	 */
	public static boolean isConnected(String targetIP, int targetPort) {
        return isConnected(targetIP, targetPort, 500, false);
	}

	public static boolean isConnected(String targetIP, int targetPort, boolean silent) {
		return isConnected(targetIP, targetPort, 500, silent);
	}
	
	public static boolean isConnected(String targetIP, int targetPort, int timeout) {
		return isConnected(targetIP, targetPort, timeout, false);
	}
	
	/**
	 * Counts a TCP connect that completes within timeout milliseconds as connected; any exception,
	 * including an unresolvable host or a refusal, gives false. The shorter overloads supply 500
	 * ms and/or silent false.
	 */
	public static boolean isConnected(String targetIP, int targetPort, int timeout, boolean silent) {
		try {
			InetSocketAddress sockaddr = new InetSocketAddress(targetIP, targetPort);
			Socket sock = new Socket();

			sock.connect(sockaddr, timeout);
			sock.close();
			return true;
		} catch (Exception e) {
			if (!silent)
				Logger.mn("Unable to ping to " + targetIP + ":" + targetPort);
			return false;
		}
	}

	/**
	 * Unlike checkMacAddress, only digits and lowercase a-f pass, so 00:1A:2B:3C:4D:5E is
	 * rejected; each colon-separated group must be two characters long.
	 */
	public static boolean isValidMac(String mac) {
		if (mac.length() != 17)
			return false;
		String[] parts = mac.split(":");
		for (String part : parts) {
			if (part.length() != 2)
				return false;
			for (int i = 0; i < 2; i++) {
				char ch = part.charAt(i);
				if (Character.isDigit(ch))
					continue;
				if (ch >= 'a' && ch <= 'f')
					continue;
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns {host, port}, with port defaulting to 80 for every accepted scheme. Known scheme
	 * prefixes are skipped, any other string containing // gives null, and the host ends at the
	 * next '/'. A non-numeric port gives null. Hosts without a dot, and dotted quads accepted by
	 * getWellFormedIp, are returned as written, e.g. localhost:8080 gives {localhost, 8080}.
	 */
	public static String[] getHostNameAndPort(String address) {
		String HTTP = "http://";
		String HTTPS = "https://";
		String FTP = "ftp://";
		String FILE = "file://";
		int startIndex = 0;
		if (address.startsWith(HTTP)) {
			startIndex = HTTP.length();
		} else if (address.startsWith(HTTPS)) {
			startIndex = HTTPS.length();
		} else if (address.startsWith(FTP)) {
			startIndex = FTP.length();
		} else if (address.startsWith(FILE)) {
			startIndex = FILE.length();
		} else if (address.contains("//")) {
			return null;
		}
		int endIndex = address.indexOf('/', startIndex);
		if (endIndex == -1)
			endIndex = address.length();
		String subs = address.substring(startIndex, endIndex);
		String port = "80";
		if (subs.contains(":")) {
			int ind = subs.indexOf(":");
			port = subs.substring(ind + 1);
			try {
				Integer.parseInt(port);
			} catch (Exception ex) {
				return null;
			}
			subs = subs.substring(0, ind);
		}
		if (!subs.contains("."))
			return new String[] { subs, port };
		String ip = getWellFormedIp(subs);
		if (ip != null)
			return new String[] { subs, port };
		int index = subs.lastIndexOf('.');
		String ext = subs.substring(index + 1);
		subs = subs.substring(0, index);
		index = subs.lastIndexOf('.');
		if (index == -1)
			return new String[] { subs + "." + ext, port };
		subs = subs.substring(index + 1);
		return new String[] { "www." + subs + "." + ext, port };
	}
}

/*
 * Converts an IPv4 address packed into an int whose first octet sits in the lowest byte.
 */
package com.valrivio.mdvr.direct.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtils {

	/**
	 * Little-endian IPv4 int (DhcpInfo / WifiInfo) to InetAddress; null on failure.
	 */
	public static InetAddress intToInetAddress(int hostAddress) {
		// Example: 0x0101A8C0 gives the bytes C0 A8 01 01, which is 192.168.1.1.
		byte[] addressBytes = {(byte) (0xff & hostAddress),
				(byte) (0xff & (hostAddress >> 8)),
				(byte) (0xff & (hostAddress >> 16)),
				(byte) (0xff & (hostAddress >> 24))};
		try {
			return InetAddress.getByAddress(addressBytes);
		} catch (UnknownHostException e) {
			return null;
		}
	}
}

package com.valrivio.mdvr.direct.util;

import java.util.regex.Pattern;

public class RegexUtil {

	private static final Pattern IP_PATTERN = Pattern.compile(
			"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/**
	 * 是否为点分十进制IPv4地址
	 */
	public static boolean matchIpForRegex(String ip) {
		return IP_PATTERN.matcher(ip).matches();
	}
}

/*
 * Static helpers that turn numbers into text, always formatting with Locale.US so the decimal
 * separator stays '.' in any device locale. They also provide a Celsius to Fahrenheit conversion.
 */
package com.valrivio.mdvr.direct.util;

import java.util.Locale;

/**
 * 数值格式化与单位转换（小数点固定为'.'）
 */
public class FormatAndTransitUtil {

	public static String retainFiveDecimal(double value) {
		return String.format(Locale.US, "%.5f", value);
	}

	/**
	 * 512/256 -> "2.000"
	 */
	public static String retainThreeDecimal(double value) {
		return String.format(Locale.US, "%.3f", value);
	}

	/**
	 * 两位小数，不带符号：调用处自己写"+"/"-"
	 */
	public static String retainTowDecimal(double value) {
		// Example: -3.456 gives "3.46".
		return String.format(Locale.US, "%.2f", Math.abs(value));
	}

	/**
	 * 保留两位小数，整数不带".00"：6000/100 -> "60"，1234/100 -> "12.34"，62.137 -> "62.14"
	 */
	public static String retainTowDecimalInteger(double value) {
		String result = retainTowDecimal(value);
		// Only an exact ".00" suffix is removed, so 0.5 stays "0.50".
		if (result.endsWith(".00")) {
			return result.substring(0, result.length() - 3);
		}
		return result;
	}

	/**
	 * 摄氏度转华氏度
	 */
	public static double temperatureCToF(double celsius) {
		// Example: 25 gives 77.
		return celsius * 1.8 + 32;
	}
}

/*
 * Lets the statistics code use the SDK's MD5 helper under its own package; the result is exactly
 * that of com.zenranex.sdk.Utils.getMD5.
 */
package com.zenranex.stat;

public class Utils {
	public static String getMD5(String s) {
		return com.zenranex.sdk.Utils.getMD5(s);
	}
}

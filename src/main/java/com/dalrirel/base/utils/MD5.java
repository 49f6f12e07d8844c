/*
 * Returns the middle 16 characters of the 32-character hex MD5 digest of the string.
 */
package com.dalrirel.base.utils;

public class MD5 {
	public static String md5(String string) {
		return org.jivesoftware.smack.util.MD5.hex(string).substring(8, 24);
	}
}

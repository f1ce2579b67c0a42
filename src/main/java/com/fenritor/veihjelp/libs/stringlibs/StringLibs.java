/*
 * Maps a null string to "" so callers can use the result directly.
 */
package com.fenritor.veihjelp.libs.stringlibs;

public class StringLibs {

	public static String validStringOrEmpty(String str) {
		return str == null ? "" : str;
	}
}

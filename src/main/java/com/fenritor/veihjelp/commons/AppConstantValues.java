package com.fenritor.veihjelp.commons;

/**
 * Shared keys and labels. The four label constants are the rotary menu's sector names, which
 * HomeFragment matches to open a screen.
 */
public class AppConstantValues {
	public static final String FIRST_INSTALL = "FIRST_INSTALL";
	public static final String TITLE = "TITLE";
	public static final String IMAGE_URL = "IMAGE_URL";
	public static final String CONTENT = "CONTENT";
	public static final String YOUTUBEID = "YOUTUBEID";
	public static final String God_Rad = "gode r\ufffdd";
	public static final String Fordeler = "fordeler";
	public static final String FACK_STASJON = "Fack-stasjon";
	public static final String FACK = "Fenritor";
	public static final String URL = "URL";
}

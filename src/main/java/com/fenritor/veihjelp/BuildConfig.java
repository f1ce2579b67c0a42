package com.fenritor.veihjelp;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}

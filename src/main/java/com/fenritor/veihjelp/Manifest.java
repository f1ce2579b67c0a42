/*
 * Holds the app's custom Maps receive permission name as a constant string.
 */
package com.fenritor.veihjelp;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.fenritor.veihjelp.permission.MAPS_RECEIVE";
	}
}

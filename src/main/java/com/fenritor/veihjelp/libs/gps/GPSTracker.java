package com.fenritor.veihjelp.libs.gps;

/**
 * Only the type of an unused field in AutohelpFragment; nothing calls it.
 */
public class GPSTracker {
}

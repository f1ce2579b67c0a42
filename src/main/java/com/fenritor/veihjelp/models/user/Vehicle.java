/*
 * Holds a single registration number. vehiclesTest returns a fixed list of two vehicles, both
 * numbered "test1".
 */
package com.fenritor.veihjelp.models.user;

import java.util.ArrayList;

public class Vehicle {
	public String _registrationNumber;
	public Vehicle(String n) {
		_registrationNumber = n;
	}
	public static ArrayList<Vehicle> vehiclesTest() {
		final ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
		vehicles.add(new Vehicle("test1"));
		vehicles.add(new Vehicle("test1"));
		return vehicles;
	}
}

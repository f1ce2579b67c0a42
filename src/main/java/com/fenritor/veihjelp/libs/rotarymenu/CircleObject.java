/*
 * A hit-test circle on the rotary menu, holding centre, radius, label and a selected flag, with
 * resetState clearing that flag on every item.
 */
package com.fenritor.veihjelp.libs.rotarymenu;

import java.util.ArrayList;

public class CircleObject {
	public float cX;
	public float cY;
	public float radius;	
	public boolean isSelected;
	public String name;
	
	public CircleObject (String name, float cX, float cY, float radius, boolean isSelected) {
		this.name = name;
		this.cX = cX;
		this.cY = cY;
		this.radius = radius;
		this.isSelected = isSelected;
	}
	
	public static void resetState (ArrayList<CircleObject> circleObjects) {
		for (CircleObject co : circleObjects) {
			co.isSelected = false;
		}
	}
}

package com.valvolin.vuapi.objects;

import java.awt.Color;

/**
 * Spot light objects in a VU world.
 * This is an invisible light.
 */
public class VUSpotLightObjectInfo extends VULightObjectInfo {

	/**
	 * The opening angle of this spot light.
	 */
	public double openingAngle = Double.NaN;

	/**
	 * The concentration of this spot light.
	 */
	public double concentration = Double.NaN;

	/**
	 * Creates a spot light object info object with binary data (factory).
	 * @param ID the individual id of the object
	 * @param previousID the previous id of the object
	 * @param openingAngle the opening angle of this spot light
	 * @param concentration the concentration of this spot light
	 * @param color the color of this spot light
	 * @param flags the switch flags of this spot light
	 * @param x the x axis position
	 * @param y the y axis position
	 * @param z the z axis position
	 * @param angleX the rotation around the x axis in degrees
	 * @param angleY the rotation around the y axis in degrees
	 * @param angleZ the rotation around the z axis in degrees
	 */
	public VUSpotLightObjectInfo(long ID, long previousID, double openingAngle, double concentration, Color color,
			int flags, double x, double y, double z, double angleX, double angleY, double angleZ)
	{
		// The superclass splits flags into the on mode (low byte) and the off mode (second byte).
		super(ID, previousID, color, flags, x, y, z, angleX, angleY, angleZ);
		this.openingAngle = openingAngle;
		this.concentration = concentration;
	}

	/**
	 * Creates a spot light object info object.
	 * @param openingAngle the opening angle of this spot light
	 * @param concentration the concentration of this spot light
	 * @param color the color of this spot light
	 * @param flagsOn the on-switch flags of this spot light
	 * @param flagsOff the off-switch flags of this spot light
	 * @param x the x axis position
	 * @param y the y axis position
	 * @param z the z axis position
	 * @param angleX the rotation around the x axis in degrees
	 * @param angleY the rotation around the y axis in degrees
	 * @param angleZ the rotation around the z axis in degrees
	 */
	public VUSpotLightObjectInfo(double openingAngle, double concentration, Color color,
			int flagsOn, int flagsOff, double x, double y, double z,
			double angleX, double angleY, double angleZ)
	{
		// This constructor takes no IDs. The on and off modes are given separately and stored
		// unmasked.
		super(color, flagsOn, flagsOff, x, y, z, angleX, angleY, angleZ);
		this.openingAngle = openingAngle;
		this.concentration = concentration;
	}

	/**
	 * Creates a spot light object info object.
	 */
	VUSpotLightObjectInfo() {}

	/**
	 * Copies an object info object's data to this object.
	 * @param o another object info object
	 * Only data which is not "null", not "-1" and not NaN is copied.
	 */
	public void set(VUObjectInfo o) {
		// Merges color and switch modes first. NaN in oi keeps the current angle or concentration.
		super.set(o);
		if (!(o instanceof VUSpotLightObjectInfo)) return;
		VUSpotLightObjectInfo oi = (VUSpotLightObjectInfo) o;
		if (!Double.isNaN(oi.openingAngle)) openingAngle = oi.openingAngle;
		if (!Double.isNaN(oi.concentration)) concentration = oi.concentration;
	}
}

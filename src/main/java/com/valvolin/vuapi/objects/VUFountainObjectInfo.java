package com.valvolin.vuapi.objects;

import java.awt.Color;

/**
 * Fountain objects in a VU world.
 */
public class VUFountainObjectInfo extends VUParticleObjectInfo {

	/**
	 * Fountain objects displayed as dots.
	 */
	public static final int VU_OBJECT_FOUNTAIN_DOTS = 0;

	/**
	 * Fountain objects displayed as lines.
	 */
	public static final int VU_OBJECT_FOUNTAIN_LINES = 1;

	/**
	 * The particle type of this fountain object (VU_OBJECT_FOUNTAIN_DOTS, VU_OBJECT_FOUNTAIN_LINES).
	 */
	public int particleType = -1;

	/**
	 * Creates a fountain object info object.
	 * @param ID the individual object id
	 * @param previousID the id of the previous segment of an object
	 * @param flags the material flags (low byte) and particle type (second byte)
	 * @param val1 the time until initialisation
	 * @param val2 the fountain spawn radius
	 * @param val3 the particle count
	 * @param color the primary color of the object
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 * @param angleX the rotation around the x-axis in degress
	 * @param angleY the rotation around the y-axis in degress
	 * @param angleZ the rotation around the z-axis in degress
	 */
	public VUFountainObjectInfo(long ID, long previousID, int flags, double val1, double val2, double val3, Color color, double x,
			double y, double z, double angleX, double angleY, double angleZ)
	{
		super(ID, previousID, flags, val1, val2, val3, color, x, y, z, angleX, angleY, angleZ);
		// The particle type sits in the second byte of flags, and the material is in the low byte.
		// For flags 0x0105, particleType is 1 (lines) and the material is 5 (water).
		this.particleType = (flags & 0xff00) >> 8;
	}

	/**
	 * Creates a fountain object info object.
	 * @param particleType the object's particle type (VU_OBJECT_FOUNTAIN_DOTS or VU_OBJECT_FOUNTAIN_LINES)
	 * @param materialFlags the object's material flags
	 * @param val1 the time until initialisation
	 * @param val2 the fountain spawn radius
	 * @param val3 the particle count
	 * @param color the primary color of the object
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 * @param angleX the rotation around the x-axis in degress
	 * @param angleY the rotation around the y-axis in degress
	 * @param angleZ the rotation around the z-axis in degress
	 */
	public VUFountainObjectInfo(int particleType, int materialFlags, double val1, double val2, double val3, Color color, double x, double y,
			double z, double angleX, double angleY, double angleZ)
	{
		super(materialFlags, val1, val2, val3, color, x, y, z, angleX, angleY, angleZ);
		// This stores the type as given, with no masking. Values other than the two
		// VU_OBJECT_FOUNTAIN constants are not rejected here.
		this.particleType = particleType;
	}

	/**
	 * Leaves particleType at -1, the unset marker that set() skips.
	 */
	VUFountainObjectInfo() {}

	/**
	 * Copies an object info object's data to this object.
	 * @param o another object info object
	 * Only data which is not "null" and not "-1" is copied.
	 */
	public void set(VUObjectInfo o) {
		// Merges the material, color and val1..val3 first. A particleType of -1 in oi keeps the
		// current value.
		super.set(o);
		if (!(o instanceof VUFountainObjectInfo)) return;
		VUFountainObjectInfo oi = (VUFountainObjectInfo) o;
		if (oi.particleType != -1) particleType = oi.particleType;
	}
}

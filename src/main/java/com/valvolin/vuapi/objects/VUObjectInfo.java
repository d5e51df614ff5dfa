package com.valvolin.vuapi.objects;

import com.valvolin.vuapi.util.VUInfo;

/**
 * <b>Do not instantiate this class!</b><br>
 * This class is the super class for all objects in a VU world.
 */
public abstract class VUObjectInfo extends VUInfo {

	/**
	 * Previous ID of this object, -1 when not set.
	 */
	public long previousID = -1;

	/**
	 * The position of this object, NaN when not set.
	 */
	public double x = Double.NaN, y = Double.NaN, z = Double.NaN;

	/**
	 * The rotation of this object in degrees, NaN when not set.
	 */
	public double angleX = Double.NaN, angleY = Double.NaN, angleZ = Double.NaN;

	/**
	 * Creates an object info object with all data unset.
	 */
	VUObjectInfo() {}

	VUObjectInfo(long ID, long previousID, double x, double y, double z) {
		this(x, y, z);
		this.ID = ID;
		this.previousID = previousID;
	}

	VUObjectInfo(long ID, long previousID, double x, double y, double z, double angleX, double angleY, double angleZ) {
		this(ID, previousID, x, y, z);
		this.angleX = angleX;
		this.angleY = angleY;
		this.angleZ = angleZ;
	}

	VUObjectInfo(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	VUObjectInfo(double x, double y, double z, double angleX, double angleY, double angleZ) {
		this(x, y, z);
		this.angleX = angleX;
		this.angleY = angleY;
		this.angleZ = angleZ;
	}

	/**
	 * Copies an object info object's data to this object.
	 * @param oi another object info object
	 * Only data which is not "null", not "-1" and not NaN is copied.
	 */
	public void set(VUObjectInfo oi) {
		super.set(oi);
		if (oi.previousID != -1) previousID = oi.previousID;
		if (!Double.isNaN(oi.x)) x = oi.x;
		if (!Double.isNaN(oi.y)) y = oi.y;
		if (!Double.isNaN(oi.z)) z = oi.z;
		if (!Double.isNaN(oi.angleX)) angleX = oi.angleX;
		if (!Double.isNaN(oi.angleY)) angleY = oi.angleY;
		if (!Double.isNaN(oi.angleZ)) angleZ = oi.angleZ;
	}
}

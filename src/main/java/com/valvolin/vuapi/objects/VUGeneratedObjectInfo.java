package com.valvolin.vuapi.objects;

import java.awt.Color;

/**
 * <b>Do not instantiate this class!</b><br>
 * This class is the super class for objects which are generated in the VU world.
 */
public abstract class VUGeneratedObjectInfo extends VUObjectInfo {

	//material
	public static final int VU_OBJECT_MATERIAL_STANDARD = 0;
	/**
	 * Material codes take only the low byte of a flags word, so any new code must stay within
	 * 0..255.
	 */
	public static final int VU_OBJECT_MATERIAL_METAL = 1;
	public static final int VU_OBJECT_MATERIAL_PLASTIC = 2;
	public static final int VU_OBJECT_MATERIAL_GLASS = 3;
	public static final int VU_OBJECT_MATERIAL_MATTE = 4;
	public static final int VU_OBJECT_MATERIAL_WATER = 5;

	/**
	 * The material flags of this generated object.
	 */
	public int materialFlags = -1;

	/**
	 * The color of this generated object.
	 */
	public Color color = null;

	/**
	 * Some of this generated object's double values.
	 */
	public double val1 = Double.NaN, val2 = Double.NaN, val3 = Double.NaN;

	/**
	 * Creates a generated object info object.
	 */
	VUGeneratedObjectInfo() {}

	/**
	 * Creates a generated object info object.
	 * @param ID the individual object id
	 * @param previousID the id of the previous segment of an object
	 * @param flags the flags containing the object's material flags in the low byte
	 * @param val1 the object's additional parameter
	 * @param val2 the object's additional parameter
	 * @param val3 the object's additional parameter
	 * @param color the object's color
	 * @param x the x position of the object
	 * @param y the y position of the object
	 * @param z the z position of the object
	 * @param angleX the x rotation angle of the object in degrees
	 * @param angleY the y rotation angle of the object in degrees
	 * @param angleZ the z rotation angle of the object in degrees
	 */
	VUGeneratedObjectInfo(long ID, long previousID, int flags, double val1, double val2, double val3, Color color, double x,
			double y, double z, double angleX, double angleY, double angleZ)
	{
		super(ID, previousID, x, y, z, angleX, angleY, angleZ);
		// Only the low byte is the material. Subclasses read the second byte themselves, so for
		// flags 0x0203 the material is 3 (glass) and 2 is left for the subclass.
		this.materialFlags = flags & 0xff;
		this.color = color;
		this.val1 = val1;
		this.val2 = val2;
		this.val3 = val3;
	}

	/**
	 * Creates a generated object info object.
	 * @param materialFlags the object's material
	 * @param val1 the object's additional parameter
	 * @param val2 the object's additional parameter
	 * @param val3 the object's additional parameter
	 * @param color the object's color
	 * @param x the x position of the object
	 * @param y the y position of the object
	 * @param z the z position of the object
	 * @param angleX the x rotation angle of the object in degrees
	 * @param angleY the y rotation angle of the object in degrees
	 * @param angleZ the z rotation angle of the object in degrees
	 */
	VUGeneratedObjectInfo(int materialFlags, double val1, double val2, double val3, Color color, double x, double y, double z,
			double angleX, double angleY, double angleZ)
	{
		// This constructor takes no IDs, so both are set to 0. The material is stored unmasked
		// because it arrives as a separate value.
		super(0L, 0L, x, y, z, angleX, angleY, angleZ);
		this.materialFlags = materialFlags;
		this.color = color;
		this.val1 = val1;
		this.val2 = val2;
		this.val3 = val3;
	}

	/**
	 * Copies an object info object's data to this object.
	 * @param o another object info object
	 * Only data which is not "null", not "-1" and not NaN is copied.
	 */
	public void set(VUObjectInfo o) {
		// NaN is the unset marker for val1..val3, so a NaN in oi cannot overwrite a value here. A
		// null color is likewise never copied.
		super.set(o);
		if (!(o instanceof VUGeneratedObjectInfo)) return;
		VUGeneratedObjectInfo oi = (VUGeneratedObjectInfo) o;
		if (oi.materialFlags != -1) materialFlags = oi.materialFlags;
		if (oi.color != null) color = oi.color;
		if (!Double.isNaN(oi.val1)) val1 = oi.val1;
		if (!Double.isNaN(oi.val2)) val2 = oi.val2;
		if (!Double.isNaN(oi.val3)) val3 = oi.val3;
	}
}

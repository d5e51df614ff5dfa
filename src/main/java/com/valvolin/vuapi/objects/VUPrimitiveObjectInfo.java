package com.valvolin.vuapi.objects;

import java.awt.Color;

/**
 * VUPrimitiveObjectInfo provides a filled object info structure for uploading primitive objects.
 */
public class VUPrimitiveObjectInfo extends VUGeneratedObjectInfo {

	/**
	 * Reflection flag for objects' outside to be mirror like.
	 */
	public static final int VU_PRIMITIVE_REFLECT_OUTSIDE = 0;

	/**
	 * Reflection flag for objects' inside to be mirror like.
	 */
	public static final int VU_PRIMITIVE_REFLECT_INSIDE = 1;

	/**
	 * Reflection flag for objects to be not mirror like.
	 */
	public static final int VU_PRIMITIVE_REFLECT_NONE = 2;

	//object types
	public static final int VU_PRIMITIVE_TYPE_CUBE = 14;
	/**
	 * The primitive type codes skip 18. isPrimitive() accepts exactly these five values.
	 */
	public static final int VU_PRIMITIVE_TYPE_CONE = 15;
	public static final int VU_PRIMITIVE_TYPE_CYLINDER = 16;
	public static final int VU_PRIMITIVE_TYPE_SPHERE = 17;
	public static final int VU_PRIMITIVE_TYPE_LIQUID_SURFACE = 19;

	/**
	 * The reflect flags of this primitive
	 */
	public int reflectFlags = -1;

	/**
	 * The type of this primitive
	 */
	public int type = -1;

	/**
	 * Creates a primitive object info object.
	 * @param ID the individual id of this primitive object
	 * @param previousID the previous id of this primitive object
	 * @param type the type of this primitive
	 * @param val1 the object's additional value
	 * @param val2 the object's additional value
	 * @param val3 the object's additional value
	 * @param color the color of this object
	 * @param flags the material flags (low byte) and reflect flags (second byte) of this object
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 * @param angleX the rotation angle around the x-axis in degrees
	 * @param angleY the rotation angle around the y-axis in degrees
	 * @param angleZ the rotation angle around the z-axis in degrees
	 */
	public VUPrimitiveObjectInfo(long ID, long previousID, int type, double val1, double val2, double val3, Color color, int flags,
			double x, double y, double z, double angleX, double angleY, double angleZ)
	{
		super(ID, previousID, flags, val1, val2, val3, color, x, y, z, angleX, angleY, angleZ);

		// The reflect mode sits in the second byte of flags, and the material is in the low byte.
		// For flags 0x0201, reflectFlags is 2 (not mirror-like) and the material is 1 (metal).
		this.reflectFlags = (flags & 0xff00) >> 8;
		// The type is passed separately, not packed into flags.
		this.type = type;
	}

	/**
	 * Creates a primitive object info object.
	 * @param type the object's type
	 * @param reflectFlags the object's reflection mode
	 * @param materialFlags the object's material to use
	 * @param val1 the object's additional value
	 * @param val2 the object's additional value
	 * @param val3 the object's additional value
	 * @param color the object's color
	 * @param x the object's x position
	 * @param y the object's y position
	 * @param z the object's z position
	 * @param angleX the object's x rotation in degrees
	 * @param angleY the object's y rotation in degrees
	 * @param angleZ the object's z rotation in degrees
	 */
	public VUPrimitiveObjectInfo(int type, int reflectFlags, int materialFlags, double val1, double val2, double val3, Color color,
			double x, double y, double z, double angleX, double angleY, double angleZ)
	{
		super(materialFlags, val1, val2, val3, color, x, y, z, angleX, angleY, angleZ);
		// This stores the reflect mode unmasked, because it arrives as a separate value.
		this.reflectFlags = reflectFlags;
		this.type = type;
	}

	/**
	 * Leaves reflectFlags and type at -1, so set() skips them.
	 */
	VUPrimitiveObjectInfo() {}

	/**
	 * Copies an object info object's data to this object.
	 * @param o another object info object
	 * Only data which is not "null" and not "-1" is copied.
	 */
	public void set(VUObjectInfo o) {
		// A -1 reflect mode or type in oi keeps the current value.
		super.set(o);
		if (!(o instanceof VUPrimitiveObjectInfo)) return;
		VUPrimitiveObjectInfo oi = (VUPrimitiveObjectInfo) o;
		if (oi.reflectFlags != -1) reflectFlags = oi.reflectFlags;
		if (oi.type != -1) type = oi.type;
	}

	/**
	 * Call this method to check if a type is valid for uploading.
	 * @param type the type to check
	 * @return true if the type is a valid primitive type
	 */
	public static boolean isPrimitive(int type) {
		// Any value not listed here returns false, including 18 and the -1 unset marker. A new
		// type constant needs its own case here.
		switch (type) {
			case VUPrimitiveObjectInfo.VU_PRIMITIVE_TYPE_CONE:
			case VUPrimitiveObjectInfo.VU_PRIMITIVE_TYPE_CUBE:
			case VUPrimitiveObjectInfo.VU_PRIMITIVE_TYPE_CYLINDER:
			case VUPrimitiveObjectInfo.VU_PRIMITIVE_TYPE_SPHERE:
			case VUPrimitiveObjectInfo.VU_PRIMITIVE_TYPE_LIQUID_SURFACE:
				return true;
			default: return false;
		}
	}
}

package com.valvolin.vuapi.objects;

import java.awt.Color;

/**
 * VURotationShapeObjectInfo provides a filled object info structure for uploading RotationShape objects.
 */
public class VURotationShapeObjectInfo extends VUPrimitiveObjectInfo {

	/**
	 * Maximum number of surface points.
	 */
	public static final byte VU_ROTATIONSHAPE_MAX_SHAPESURFACE_NUM = 20;

	/**
	 * These are parallel contour arrays, where entry i of X pairs with entry i of Y.
	 */
	public float[] shapeDataX = null, shapeDataY = null;

	public VURotationShapeObjectInfo() {}

	/**
	 * Creates a rotation shape object info object.
	 * @param ID the individual id of this object
	 * @param previousID the previous id of this object
	 * @param val1 the object's x-axis value
	 * @param val2 the object's y-axis value
	 * @param val3 the object's z-axis value
	 * @param color the color of this object
	 * @param flags the material flags (low byte) and reflect flags (second byte) of this object
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 * @param angleX the rotation around the x-axis in degrees
	 * @param angleY the rotation around the y-axis in degrees
	 * @param angleZ the rotation around the z-axis in degrees
	 * @param data1 the shape contours on the x-axis
	 * @param data2 the shape contours on the y-axis
	 */
	public VURotationShapeObjectInfo(long ID, long previousID, double val1, double val2, double val3, Color color,
			int flags, double x, double y, double z, double angleX, double angleY, double angleZ, float[] data1, float[] data2)
	{
		// The type is left at the -1 unset marker, so merging this object with set() never
		// overwrites a target's type.
		super(ID, previousID, -1, val1, val2, val3, color, flags, x, y, z, angleX, angleY, angleZ);

		// Both arrays take data1's length, so data2 must hold at least that many entries. The
		// arrays are copied, so later changes to the arguments do not reach this object.
		shapeDataX = new float[data1.length];
		shapeDataY = new float[data1.length];
		System.arraycopy(data1, 0, shapeDataX, 0, data1.length);
		System.arraycopy(data2, 0, shapeDataY, 0, data1.length);
	}

	/**
	 * Creates a rotation shape object info object.
	 * @param reflectFlags the reflection mode of the object
	 * @param materialFlags the material flags of the object
	 * @param val1 the x-axis value of the object
	 * @param val2 the y-axis value of the object
	 * @param val3 the z-axis value of the object
	 * @param color the color of the object
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 * @param angleX the rotation around the x-axis in degrees
	 * @param angleY the rotation around the y-axis in degrees
	 * @param angleZ the rotation around the z-axis in degrees
	 * @param shapeDataX the x-axis shape contours
	 * @param shapeDataY the y-axis shape contours
	 */
	public VURotationShapeObjectInfo(int reflectFlags, int materialFlags, double val1, double val2, double val3, Color color, double x,
			double y, double z, double angleX, double angleY, double angleZ, float[] shapeDataX, float[] shapeDataY)
	{
		// The type is passed as -1, so it stays at the unset marker.
		super(-1, reflectFlags, materialFlags, val1, val2, val3, color, x, y, z, angleX, angleY, angleZ);
		this.shapeDataX = new float[shapeDataX.length];
		this.shapeDataY = new float[shapeDataX.length];
		System.arraycopy(shapeDataX, 0, this.shapeDataX, 0, shapeDataX.length);
		// The copy uses shapeDataY's own length into an array sized by shapeDataX, so shapeDataY
		// must not be longer than shapeDataX.
		System.arraycopy(shapeDataY, 0, this.shapeDataY, 0, shapeDataY.length);
	}

	/**
	 * Copies an object info object's data to this object.
	 * @param o another object info object
	 * Only data which is not "null" and not "-1" is copied.
	 */
	public void set(VUObjectInfo o) {
		super.set(o);
		if (!(o instanceof VURotationShapeObjectInfo)) return;
		VURotationShapeObjectInfo oi = (VURotationShapeObjectInfo) o;
		// The contours are copied whole, so later changes to oi's arrays do not reach this object.
		if (oi.shapeDataX != null) shapeDataX = oi.shapeDataX.clone();
		if (oi.shapeDataY != null) shapeDataY = oi.shapeDataY.clone();
	}
}

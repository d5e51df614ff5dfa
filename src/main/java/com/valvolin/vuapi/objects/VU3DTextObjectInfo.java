package com.valvolin.vuapi.objects;

import java.awt.Color;

/**
 * 3D text objects in a VU world.
 */
public class VU3DTextObjectInfo extends VUGeneratedObjectInfo {

	/**
	 * Sans-serif font.
	 */
	public static final int VU_OBJECT_3DTEXT_FONT_SANSSERIF = 0;

	/**
	 * Serif font.
	 */
	public static final int VU_OBJECT_3DTEXT_FONT_SERIF = 1;

	/**
	 * Monospaced font.
	 */
	public static final int VU_OBJECT_3DTEXT_FONT_MONOSPACED = 2;

	/**
	 * The text of this 3D text object.
	 */
	public String text = null;

	/**
	 * The font flags of this 3D text object (sans-serif, serif or monospaced font).
	 */
	public int fontFlags = -1;

	/**
	 * The reflect flags of this 3D text object.
	 */
	public int reflect = -1;

	/**
	 * Creates a 3D text object info object.
	 * @param ID the individual object id
	 * @param previousID the id of the previous segment of an object
	 * @param flags the material flags (low byte) and font flags (second byte)
	 * @param val1 the x-axis length
	 * @param val2 the y-axis length
	 * @param val3 the z-axis length
	 * @param color the primary color of the object
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 * @param angleX the rotation around the x-axis in degress
	 * @param angleY the rotation around the y-axis in degress
	 * @param angleZ the rotation around the z-axis in degress
	 * @param text the object's text
	 */
	public VU3DTextObjectInfo(long ID, long previousID, int flags, double val1, double val2, double val3, Color color, double x,
			double y, double z, double angleX, double angleY, double angleZ, String text)
	{
		super(ID, previousID, flags, val1, val2, val3, color, x, y, z, angleX, angleY, angleZ);
		// The font sits in the second byte of flags, and the superclass takes the material from
		// the low byte. For flags 0x0102, fontFlags is 1 (serif) and the material is 2 (plastic).
		// Bits above 16 are dropped.
		this.fontFlags = (flags & 0xff00) >> 8;
		this.text = text;
	}

	/**
	 * Creates a 3D text object info object.
	 * @param fontFlags the objects's font flags when uploading
	 * @param materialFlags the object's material flags
	 * @param val1 the x-axis length
	 * @param val2 the y-axis length
	 * @param val3 the z-axis length
	 * @param color the primary color of the object
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 * @param angleX the rotation around the x-axis in degress
	 * @param angleY the rotation around the y-axis in degress
	 * @param angleZ the rotation around the z-axis in degress
	 * @param text the object's text
	 */
	public VU3DTextObjectInfo(int fontFlags, int materialFlags, double val1, double val2, double val3, Color color, double x, double y,
			double z, double angleX, double angleY, double angleZ, String text)
	{
		super(materialFlags, val1, val2, val3, color, x, y, z, angleX, angleY, angleZ);
		// This stores the font as given, with no masking, because this constructor takes the font
		// and material as separate values.
		this.fontFlags = fontFlags;
		this.text = text;
	}

	/**
	 * Leaves fontFlags and reflect at -1 and text at null, so a blank instance is read as unset by
	 * set().
	 */
	VU3DTextObjectInfo() {}

	/**
	 * Copies an object info object's data to this object.
	 * @param o another object info object
	 * Only data which is not "null" and not "-1" is copied.
	 */
	public void set(VUObjectInfo o) {
		// Merges the generated-object fields first. A fontFlags of -1 in oi keeps the current
		// font.
		super.set(o);
		if (!(o instanceof VU3DTextObjectInfo)) return;
		VU3DTextObjectInfo oi = (VU3DTextObjectInfo) o;
		if (oi.fontFlags != -1) fontFlags = oi.fontFlags;
		if (oi.text != null) text = oi.text;
		if (oi.reflect != -1) reflect = oi.reflect;
	}
}

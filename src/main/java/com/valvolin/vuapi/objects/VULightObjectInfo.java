package com.valvolin.vuapi.objects;

import java.awt.Color;

/**
 * <b>Do not instantiate this class!</b><br>
 * This class is the super class for lights in a VU world.
 */
public abstract class VULightObjectInfo extends VUObjectInfo {

	// switch modes
	public static final int VU_OBJECT_LIGHT_SWITCH_NONE = 0;
	/**
	 * Switch modes are packed one byte each into the flags word (on in the low byte, off in the
	 * second byte), so codes must stay within 0..255.
	 */
	public static final int VU_OBJECT_LIGHT_SWITCH_RANDOM_SLOW = 1;
	public static final int VU_OBJECT_LIGHT_SWITCH_RANDOM_MEDIUM = 2;
	public static final int VU_OBJECT_LIGHT_SWITCH_RANDOM_FAST = 3;
	public static final int VU_OBJECT_LIGHT_SWITCH_5_SEC = 4;
	public static final int VU_OBJECT_LIGHT_SWITCH_4_SEC = 5;
	public static final int VU_OBJECT_LIGHT_SWITCH_3_SEC = 6;
	public static final int VU_OBJECT_LIGHT_SWITCH_2_SEC = 7;
	public static final int VU_OBJECT_LIGHT_SWITCH_1_SEC = 8;
	public static final int VU_OBJECT_LIGHT_SWITCH_0_5_SEC = 9;
	public static final int VU_OBJECT_LIGHT_SWITCH_0_33_SEC = 10;
	public static final int VU_OBJECT_LIGHT_SWITCH_0_25_SEC = 11;
	public static final int VU_OBJECT_LIGHT_SWITCH_0_2_SEC = 12;
	public static final int VU_OBJECT_LIGHT_SWITCH_FX_FIRE = 13;

	/**
	 * The color of this light.
	 */
	public Color color = null;

	/**
	 * The on-switch mode of this light.
	 */
	public int switchLightOn = -1;

	/**
	 * The off-switch mode of this light.
	 */
	public int switchLightOff = -1;

	/**
	 * Creates a basic light object info object with binary data (factory).
	 * @param ID the individual id of this light object
	 * @param previousID the previous id of this light object
	 * @param color the color of this light
	 * @param flags the switch flags of this light
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 */
	VULightObjectInfo(long ID, long previousID, Color color, int flags, double x, double y, double z) {
		super(ID, previousID, x, y, z);
		this.color = color;

		// The on mode is the low byte and the off mode is the second byte. For flags 0x0408, the
		// on mode is 8 (1 second) and the off mode is 4 (5 seconds).
		this.switchLightOn = flags & 0xff;
		// Bits above 16 are ignored, so only the two lowest bytes of flags carry meaning.
		this.switchLightOff = (flags & 0xff00) >> 8;
	}

	/**
	 * Creates a basic light object info object.
	 * @param color the color of this light
	 * @param switchLightOn the on-switch flags of this light
	 * @param switchLightOff the off-switch flags of this light
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 */
	VULightObjectInfo(Color color, int switchLightOn, int switchLightOff, double x, double y, double z) {
		// This constructor takes no IDs. The switch modes are given separately and stored
		// unmasked.
		super(x, y, z);
		this.color = color;
		this.switchLightOn = switchLightOn;
		this.switchLightOff = switchLightOff;
	}

	/**
	 * Creates a basic light object info object. (Used for uploading).
	 * @param color the color of this light
	 * @param switchLightOn the on-switch flags of this light
	 * @param switchLightOff the off-switch flags of this light
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 * @param angleX the rotation around the x-axis in degrees
	 * @param angleY the rotation around the y-axis in degrees
	 * @param angleZ the rotation around the z-axis in degrees
	 */
	VULightObjectInfo(Color color, int switchLightOn, int switchLightOff, double x, double y, double z,
			double angleX, double angleY, double angleZ)
	{
		// Same as above, with rotation angles added.
		super(x, y, z, angleX, angleY, angleZ);
		this.color = color;
		this.switchLightOn = switchLightOn;
		this.switchLightOff = switchLightOff;
	}

	/**
	 * Creates a basic light object info object with binary data (factory).
	 * @param ID the individual id of this light object
	 * @param previousID the previous id of this light object
	 * @param color the color of this light
	 * @param flags the switch flags of this light
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 * @param angleX the rotation around the x-axis in degrees
	 * @param angleY the rotation around the y-axis in degrees
	 * @param angleZ the rotation around the z-axis in degrees
	 */
	VULightObjectInfo(long ID, long previousID, Color color, int flags, double x, double y, double z,
			double angleX, double angleY, double angleZ)
	{
		// The flags word is split the same way as in the constructor without angles.
		super(ID, previousID, x, y, z, angleX, angleY, angleZ);
		this.color = color;

		this.switchLightOn = flags & 0xff;
		this.switchLightOff = (flags & 0xff00) >> 8;
	}

	/**
	 * Leaves color at null and both switch modes at -1, so set() treats them as unset.
	 */
	VULightObjectInfo() {}

	/**
	 * Copies an object info object's data to this object.
	 * @param o another object info object
	 * Only data which is not "null" and not "-1" is copied.
	 */
	public void set(VUObjectInfo o) {
		// A null color or a -1 switch mode in oi leaves the current value unchanged.
		super.set(o);
		if (!(o instanceof VULightObjectInfo)) return;
		VULightObjectInfo oi = (VULightObjectInfo) o;
		if (oi.color != null) color = oi.color;
		if (oi.switchLightOn != -1) switchLightOn = oi.switchLightOn;
		if (oi.switchLightOff != -1) switchLightOff = oi.switchLightOff;
	}
}

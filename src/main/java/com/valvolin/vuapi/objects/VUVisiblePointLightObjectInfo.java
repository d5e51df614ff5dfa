package com.valvolin.vuapi.objects;

import java.awt.Color;

/**
 * Visible point light objects in a VU world.
 * A visible point light is a point light with visible lightsource.
 */
public class VUVisiblePointLightObjectInfo extends VUPointLightObjectInfo {

	/**
	 * NaN marks the scale as unset, so set() skips it.
	 */
	public double scale = Double.NaN;

	/**
	 * Creates a visible point light object info object.
	 * @param ID the individual id of this object
	 * @param previousID the previous id of this object
	 * @param linearAtt the object's linear attenuation
	 * @param quadAtt the object's quadratic attenuation
	 * @param scale the object's scale
	 * @param color the object's color
	 * @param flags the switch flags of this object
	 * @param x the object's x-axis position
	 * @param y the object's y-axis position
	 * @param z the object's z-axis position
	 */
	public VUVisiblePointLightObjectInfo(long ID, long previousID, double linearAtt, double quadAtt, double scale, Color color,
			int flags, double x, double y, double z)
	{
		// The point-light superclass stores the attenuations and passes flags on to be split into
		// on and off modes.
		super(ID, previousID, linearAtt, quadAtt, color, flags, x, y, z);
		this.scale = scale;
	}

	/**
	 * Creates a visible point light object info object.
	 * @param linearAtt the object's linear attenuation
	 * @param quadAtt the object's quadratic attenuation
	 * @param scale the object's scale
	 * @param color the object's color
	 * @param flagsOn the on-switch flags of this object
	 * @param flagsOff the off-switch flags of this object
	 * @param x the object's x-axis position
	 * @param y the object's y-axis position
	 * @param z the object's z-axis position
	 */
	public VUVisiblePointLightObjectInfo(double linearAtt, double quadAtt, double scale, Color color,
			int flagsOn, int flagsOff, double x, double y, double z)
	{
		// This constructor takes no IDs. The on and off modes are passed unpacked.
		super(linearAtt, quadAtt, color, flagsOn, flagsOff, x, y, z);
		this.scale = scale;
	}

	/**
	 * Creates a visible point light object info object.
	 */
	VUVisiblePointLightObjectInfo() {}

	/**
	 * Copies an object info object's data to this object.
	 * @param o another object info object
	 * Only data which is not "null", not "-1" and not NaN is copied.
	 */
	public void set(VUObjectInfo o) {
		// Merges attenuations, color and switch modes first. A NaN scale in oi keeps the current
		// one.
		super.set(o);
		if (!(o instanceof VUVisiblePointLightObjectInfo)) return;
		VUVisiblePointLightObjectInfo oi = (VUVisiblePointLightObjectInfo) o;
		if (!Double.isNaN(oi.scale)) scale = oi.scale;
	}
}

package com.valvolin.vuapi.objects;

import java.awt.Color;

/**
 * Point light objects in a VU world.
 * This is an invisible light, like an isotropic bulb hanging from the ceiling.
 */
public class VUPointLightObjectInfo extends VULightObjectInfo {

	/**
	 * The linear attenuation of this point light.
	 */
	public double linearAttenuation = Double.NaN;

	/**
	 * The quadratic attenuation of this point light.
	 */
	public double quadraticAttenuation = Double.NaN;

	/**
	 * Creates a point light object info object with unset values.
	 */
	VUPointLightObjectInfo() {}

	/**
	 * Creates a point light object info object with binary data (factory).
	 * @param ID the individual id of this object
	 * @param previousID the previous id of this object
	 * @param linearAttenuation the linear attenuation of this point light
	 * @param quadraticAttenuation the quadratic attenuation of this point light
	 * @param color the color of this light
	 * @param flags the switch flags of this light
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 */
	public VUPointLightObjectInfo(long ID, long previousID, double linearAttenuation, double quadraticAttenuation, Color color,
			int flags, double x, double y, double z)
	{
		// The superclass splits flags into the on mode (low byte) and the off mode (second byte).
		super(ID, previousID, color, flags, x, y, z);
		this.linearAttenuation = linearAttenuation;
		this.quadraticAttenuation = quadraticAttenuation;
	}

	/**
	 * Creates a point light object info object.
	 * @param linearAttenuation the linear attenuation of this point light
	 * @param quadraticAttenuation the quadratic attenuation of this point light
	 * @param color the color of this light
	 * @param switchLightOn the on-switch flags of this light
	 * @param switchLightOff the off-switch flags of this light
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 */
	public VUPointLightObjectInfo(double linearAttenuation, double quadraticAttenuation, Color color, int switchLightOn,
			int switchLightOff, double x, double y, double z)
	{
		// This constructor takes no IDs. The switch modes are passed unpacked.
		super(color, switchLightOn, switchLightOff, x, y, z);
		this.linearAttenuation = linearAttenuation;
		this.quadraticAttenuation = quadraticAttenuation;
	}

	/**
	 * Copies an object info object's data to this object.
	 * @param o another object info object
	 * Only data which is not "null", not "-1" and not NaN is copied.
	 */
	public void set(VUObjectInfo o) {
		// Merges color and switch modes first. NaN is the unset marker for both attenuations, so
		// NaN in oi is never copied.
		super.set(o);
		if (!(o instanceof VUPointLightObjectInfo)) return;
		VUPointLightObjectInfo oi = (VUPointLightObjectInfo) o;
		if (!Double.isNaN(oi.linearAttenuation)) linearAttenuation = oi.linearAttenuation;
		if (!Double.isNaN(oi.quadraticAttenuation)) quadraticAttenuation = oi.quadraticAttenuation;
	}
}

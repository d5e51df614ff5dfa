package com.valvolin.vuapi.objects;

/**
 * Point sound objects in a VU world.
 * Point sound objects have 3D position.
 */
public class VUPointSoundObjectInfo extends VUSoundObjectInfo {

	/**
	 * The diameter of this point sound object.
	 */
	public double diameter = Double.NaN;

	/**
	 * Creates a point sound object info object. Fills unused values with Double.NaN or -1 or null.
	 */
	VUPointSoundObjectInfo() {}

	/**
	 * Creates a point sound object info object with binary data (factory).
	 * @param fileURL the filename of this object
	 * @param ID the individual object id
	 * @param previousID the id of the previous segment of an object
	 * @param attenuationFlag the flag for the sound attenuation type
	 * @param loops the number of repeats for the sound
	 * @param diameter the sound diameter
	 * @param volume the volume of this object
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 */
	public VUPointSoundObjectInfo(String fileURL, long ID, long previousID, int attenuationFlag, int loops, double diameter, double volume,
			double x, double y, double z)
	{
		// The file name goes into the inherited name field, and the superclass stores attenuation,
		// loops and volume.
		super(fileURL, ID, previousID, attenuationFlag, loops, volume, x, y, z);
		this.diameter = diameter;
	}

	/**
	 * Creates a point sound object info object.
	 * @param fileURL the filename of the sound file
	 * @param attenuationFlag the flag for the sound attenuation type
	 * @param loops the number of repeats for the sound
	 * @param diameter the sound diameter
	 * @param volume the volume of this object
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 */
	public VUPointSoundObjectInfo(String fileURL, int attenuationFlag, int loops, double diameter, double volume,
			double x, double y, double z)
	{
		// This constructor takes no IDs, for building a sound locally rather than from received
		// data.
		super(fileURL, attenuationFlag, loops, volume, x, y, z);
		this.diameter = diameter;
	}

	/**
	 * Copies an object info object's data to this object.
	 * @param o another object info object
	 * Only data which is not "null", not "-1" and not NaN is copied.
	 */
	public void set(VUObjectInfo o) {
		// Merges name and position data and the sound fields first. A NaN diameter in oi keeps the
		// current one.
		super.set(o);
		if (!(o instanceof VUPointSoundObjectInfo)) return;
		VUPointSoundObjectInfo oi = (VUPointSoundObjectInfo) o;
		if (!Double.isNaN(oi.diameter)) diameter = oi.diameter;
	}
}

package com.valvolin.vuapi.objects;

/**
 * <b>Do not instantiate this class!</b><br>
 * This class is the super class for sound objects in a VU world.
 */
abstract class VUSoundObjectInfo extends VUObjectInfo {

	// attenuation
	public static final int VU_OBJECT_SOUND_ATTENUATION_LINEAR = 0;
	/**
	 * These attenuation codes are the only values attenuationFlag is documented to take, and -1
	 * marks it as unset.
	 */
	public static final int VU_OBJECT_SOUND_ATTENUATION_LOG = 1;
	public static final int VU_OBJECT_SOUND_ATTENUATION_SHARP = 2;

	/**
	 * The number of loops of this sound object.
	 */
	public int loops = -2;

	/**
	 * The volume of this sound object.
	 */
	public double volume = Double.NaN;

	/**
	 * The sound attenuation when moving away of this sound object (VU_OBJECT_SOUND_ATTENUATION_LINEAR, VU_OBJECT_SOUND_ATTENUATION_LOG, VU_OBJECT_SOUND_ATTENUATION_SHARP).
	 */
	public int attenuationFlag = -1;

	/**
	 * Creates a basic sound object info object with unused data set to "Double.NaN", "-1", "-2" or null.
	 */
	VUSoundObjectInfo() {}

	/**
	 * Creates a basic sound object info object with binary data (factory).
	 * @param fileURL the filename of this sound object
	 * @param ID the individual id of this object
	 * @param previousID the previous id of this object
	 * @param attenuationFlag the attenuation type of this sound
	 * @param loops the number of loops (repeats) of this sound
	 * @param volume the volume of this sound
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 */
	VUSoundObjectInfo(String fileURL, long ID, long previousID, int attenuationFlag, int loops, double volume, double x, double y, double z) {
		// The sound file name is kept in the inherited name field.
		super(ID, previousID, x, y, z);
		this.name = fileURL;
		this.loops = loops;
		this.volume = volume;
		this.attenuationFlag = attenuationFlag;
	}

	/**
	 * Creates a basic sound object info object.
	 * @param fileURL the filename of the uploading sound file
	 * @param attenuationFlag the attenuation type of this sound
	 * @param loops the number of loops (repeats) of this sound
	 * @param volume the volume of this sound
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 */
	VUSoundObjectInfo(String fileURL, int attenuationFlag, int loops, double volume, double x, double y, double z) {
		// This constructor takes no IDs, so only the position is passed on.
		super(x, y, z);
		this.name = fileURL;
		this.loops = loops;
		this.volume = volume;
		this.attenuationFlag = attenuationFlag;
	}

	/**
	 * Copies an object info object's data to this object.
	 * @param o another object info object
	 * Only data which is not "null", not "-1" and not NaN is copied ("-2" for loops).
	 */
	public void set(VUObjectInfo o) {
		super.set(o);
		if (!(o instanceof VUSoundObjectInfo)) return;
		VUSoundObjectInfo oi = (VUSoundObjectInfo) o;
		// Only -2 marks loops as unset, so a -1 in oi is copied like any other count.
		if (oi.loops != -2) loops = oi.loops;
		if (!Double.isNaN(oi.volume)) volume = oi.volume;
		if (oi.attenuationFlag != -1) attenuationFlag = oi.attenuationFlag;
	}
}

package com.valvolin.vuapi.objects;

/**
 * Ground objects in a VU world (only for uploading).<br>
 * A ground object the a terrain mesh of the world.<br><br>
 * To upload a ground object a ground file is needed. This is not a ".wrl" file.
 */
public class VUGroundObjectInfo extends VUStandardObjectInfo {

	/**
	 * Complex ground mode. Used if ground file was made with several heightfields.
	 */
	public static final int VU_GROUND_MODE_COMPLEX_FIELDS = 0;

	/**
	 * Repeated ground mode. Used if ground file was made with one heightfield.
	 */
	public static final int VU_GROUND_MODE_REPEATED_FIELD = 1;

	/**
	 * The mode of this ground object (complex or repeated fields).
	 */
	public int mode = -1;

	/**
	 * An x position of this ground object.
	 */
	public double x = Double.NaN;

	/**
	 * A z position of this ground object.
	 */
	public double z = Double.NaN;

	/**
	 * An x rotation of this ground object in degrees.
	 */
	public double angleX = Double.NaN;

	/**
	 * An y rotation of this ground object in degrees.
	 */
	public double angleY = Double.NaN;

	/**
	 * An z rotation of this ground object in degrees.
	 */
	public double angleZ = Double.NaN;

	/**
	 * The command string of this ground object.
	 */
	public String command = null;

	/**
	 * Individual ID of object. Used with uploaded objects only.
	 */
	public int ID = -1;

	/**
	 * Previous ID of object. Used with uploaded objects only.
	 */
	public int previousID = -1;

	/**
	 * Creates a default ground object info object.
	 */
	VUGroundObjectInfo() {}

	/**
	 * Creates a new ground object info object.
	 * @param fileURL the filename of the ground file
	 * @param height the maximum height for collisions
	 * @param mode the mode of the ground file (VU_GROUND_MODE_COMPLEX_FIELDS or VU_GROUND_MODE_REPEATED_FIELD)
	 */
	public VUGroundObjectInfo(String fileURL, double height, int mode) {
		// Starts from the blank standard object, leaving command at null.
		super();
		// The ground file name goes into the inherited name field, the same field other objects
		// use for their file.
		this.name = fileURL;
		// The inherited y carries the maximum collision height, not a position.
		this.y = height;
		this.mode = mode;
	}

	/**
	 * Copies an object info object's data to this object.
	 * @param oi another object info object
	 * Only data which is not "null" and not "-1" is copied.
	 */
	@Override
	public void set(VUObjectInfo oi) {
		// The standard-object set merges the base fields and the inherited command. Mode and the
		// other fields declared in this class are merged when oi is a ground object.
		super.set(oi);
		if (!(oi instanceof VUGroundObjectInfo)) return;
		VUGroundObjectInfo goi = (VUGroundObjectInfo) oi;
		if (goi.mode != -1) mode = goi.mode;
		if (!Double.isNaN(goi.x)) x = goi.x;
		if (!Double.isNaN(goi.z)) z = goi.z;
		if (!Double.isNaN(goi.angleX)) angleX = goi.angleX;
		if (!Double.isNaN(goi.angleY)) angleY = goi.angleY;
		if (!Double.isNaN(goi.angleZ)) angleZ = goi.angleZ;
		if (goi.command != null) command = goi.command;
		if (goi.ID != -1) ID = goi.ID;
		if (goi.previousID != -1) previousID = goi.previousID;
	}
}

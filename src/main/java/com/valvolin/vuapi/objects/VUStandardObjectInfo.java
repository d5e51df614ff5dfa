package com.valvolin.vuapi.objects;

/**
 * Standard three dimensional objects in a VU World.
 */
public class VUStandardObjectInfo extends VUObjectInfo {

	/**
	 * The touch command registered on this object.
	 */
	public String command = null;

	/**
	 * Creates a standard object info object.
	 */
	VUStandardObjectInfo() {}

	/**
	 * Creates a standard object info object with binary data (factory).
	 * @param fileURL the filename of this object
	 * @param ID the individual id of this object
	 * @param previousID the previous id of this object
	 * @param command the touch command text registered on this object
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 * @param angleX the roation angle around the x-axis
	 * @param angleY the roation angle around the y-axis
	 * @param angleZ the roation angle around the z-axis
	 */
	public VUStandardObjectInfo(String fileURL, long ID, long previousID, String command, double x, double y, double z,
			double angleX, double angleY, double angleZ)
	{
		// The file name is kept in the inherited name field. A null command means no touch
		// command.
		super(ID, previousID, x, y, z, angleX, angleY, angleZ);
		this.name = fileURL;
		this.command = command;
	}

	/**
	 * Creates a standard object info object.
	 * @param fileURL the filename of the uploading object
	 * @param command the touch command text registered on this object
	 * @param x the x-axis position
	 * @param y the y-axis position
	 * @param z the z-axis position
	 * @param angleX the roation angle around the x-axis
	 * @param angleY the roation angle around the y-axis
	 * @param angleZ the roation angle around the z-axis
	 */
	public VUStandardObjectInfo(String fileURL, String command, double x, double y, double z, double angleX, double angleY, double angleZ) {
		// This constructor takes no IDs, so only position and rotation go to the superclass.
		super(x, y, z, angleX, angleY, angleZ);
		this.name = fileURL;
		this.command = command;
	}

	/**
	 * Copies an object info object's data to this object.
	 * @param oi another object info object
	 * Only data which is not "null" and not "-1" is copied.
	 */
	public void set(VUObjectInfo oi) {
		// A null command in oi is never copied, so merging cannot clear an existing command.
		super.set(oi);
		if (!(oi instanceof VUStandardObjectInfo)) return;
		VUStandardObjectInfo soi = (VUStandardObjectInfo) oi;
		if (soi.command != null) command = soi.command;
	}
}

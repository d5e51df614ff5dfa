package com.valvolin.vuapi.objects;

import java.awt.Color;

/**
 * <b>Do not instantiate this class!</b><br>
 * This class is the super class for particles in a VU world.
 */
abstract class VUParticleObjectInfo extends VUGeneratedObjectInfo {

	/**
	 * Creates a particle object info object.
	 */
	VUParticleObjectInfo() {}

	/**
	 * Creates a particle object info object.
	 * @param ID the individual object id
	 * @param previousID the id of the previous segment of an object
	 * @param flags the flags containing the object's material flags in the low byte
	 * @param val1 the object's additional parameter
	 * @param val2 the object's additional parameter
	 * @param val3 the object's additional parameter
	 * @param color the object's color
	 * @param x the x position of the object
	 * @param y the y position of the object
	 * @param z the z position of the object
	 * @param angleX the x rotation angle of the object in degrees
	 * @param angleY the y rotation angle of the object in degrees
	 * @param angleZ the z rotation angle of the object in degrees
	 */
	VUParticleObjectInfo(long ID, long previousID, int flags, double val1, double val2, double val3, Color color, double x,
			double y, double z, double angleX, double angleY, double angleZ)
	{
		// This only forwards to the generated-object constructor. The material comes from the low
		// byte of flags, and the higher bytes are left for subclasses to decode.
		super(ID, previousID, flags, val1, val2, val3, color, x, y, z, angleX, angleY, angleZ);
	}

	/**
	 * Creates a particle object info object.
	 * @param material the object's material
	 * @param val1 the object's additional parameter
	 * @param val2 the object's additional parameter
	 * @param val3 the object's additional parameter
	 * @param color the object's color
	 * @param x the x position of the object
	 * @param y the y position of the object
	 * @param z the z position of the object
	 * @param angleX the x rotation angle of the object in degrees
	 * @param angleY the y rotation angle of the object in degrees
	 * @param angleZ the z rotation angle of the object in degrees
	 */
	VUParticleObjectInfo(int material, double val1, double val2, double val3, Color color, double x, double y, double z,
			double angleX, double angleY, double angleZ)
	{
		// This forwards the material unmasked. Particle subclasses add their own fields on top, so
		// this class keeps no state of its own.
		super(material, val1, val2, val3, color, x, y, z, angleX, angleY, angleZ);
	}
}

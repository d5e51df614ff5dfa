package com.valvolin.vuapi.event;

import com.valvolin.vuapi.user.VUUserInfo;

/**
 * VUPositionListener provides user position events from VU-API.
 */
public interface VUPositionListener extends VUUserListener {

	/**
	 * Notifies the listener about a position change of a user. Sends the new position values.
	 * @param user the VU user who moved
	 * @param x the new x-axis value
	 * @param y the new y-axis value
	 * @param z the new z-axis value
	 * @param angleX the rotation around the x-axis value in degrees
	 * @param angleY the rotation around the y-axis value in degrees
	 * @param angleZ the rotation around the z-axis value in degrees
	 */
	public void userPositionChanged(VUUserInfo user, double x, double y, double z, float angleX, float angleY, float angleZ);
}

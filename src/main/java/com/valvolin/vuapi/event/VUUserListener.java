package com.valvolin.vuapi.event;

import com.valvolin.vuapi.user.VUUserInfo;

import java.util.EventListener;

/**
 * User listener for VU-API.
 * Provides function to handle user events (userChanged()).
 */
public interface VUUserListener extends EventListener {

	/**
	 * User enters world constant.
	 */
	public static final int VU_USER_CHANGE_ENTER = 1;

	/**
	 * User modification constant.
	 */
	public static final int VU_USER_CHANGE_MODIFY = 2;

	/**
	 * User leaves world constant.
	 */
	public static final int VU_USER_CHANGE_LEAVE = 3;

	/**
	 * Called with information about a user to be fired to the listener.
	 * @param user the user
	 * @param status user entered, changed or left
	 */
	public void userChanged(VUUserInfo user, int status);
}

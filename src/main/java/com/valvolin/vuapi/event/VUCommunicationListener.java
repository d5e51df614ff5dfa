package com.valvolin.vuapi.event;

import com.valvolin.vuapi.user.VUUserInfo;

/**
 * User communication listener for VU-API.
 * Provides function to handle communication events for VU users (userCommunication()).
 */
public interface VUCommunicationListener extends VUUserListener {

	/**
	 * Chat communication type.
	 */
	public static final int VU_USER_COMM_CHAT = 1;

	/**
	 * Whisper communication type.
	 */
	public static final int VU_USER_COMM_WHISPER = 2;

	/**
	 * Called with information about a user and their communication to be fired to the listener.
	 * @param user - the user the communication was sent by
	 * @param communication - the type of communication (VU_USER_COMM_CHAT, VU_USER_COMM_WHISPER)
	 * @param message - the communication sent by the user
	 */
	public void userCommunication(VUUserInfo user, int communication, String message);
}

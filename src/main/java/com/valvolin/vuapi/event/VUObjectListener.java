package com.valvolin.vuapi.event;

import com.valvolin.vuapi.objects.VUObjectInfo;

import java.util.EventListener;

/**
 * Object listener for VU-API.
 * Provides functionality to handle events for VU objects (objectChanged()).
 */
public interface VUObjectListener extends EventListener {

	/**
	 * Object added to world constant.
	 */
	public static final int VU_OBJECT_CHANGE_ADD = 1;

	/**
	 * Object removed from world constant.
	 */
	public static final int VU_OBJECT_CHANGE_REMOVE = 2;

	/**
	 * Notifies the listener about a change to an object.
	 * @param object - object info with this object's parameters
	 * @param status - the type of change (VU_OBJECT_CHANGE_ADD, VU_OBJECT_CHANGE_REMOVE)
	 */
	public void objectChanged(VUObjectInfo object, int status);

	/**
	 * Notifies the listener about an object error.
	 * @param errorNumber an error id number
	 */
	public void objectError(int errorNumber);
}

package com.valvolin.vuapi.event;

import com.valvolin.vuapi.world.VUWorldInfo;

import java.util.EventListener;

/**
 * VUWorldListener provides events about a changed world from VU server.
 */
public interface VUWorldListener extends EventListener {

	/**
	 * World created constant.
	 */
	public static final int VU_WORLD_CHANGE_NEW = 1;

	/**
	 * World modified constant.
	 */
	public static final int VU_WORLD_CHANGE_MODIFIED = 2;

	/**
	 * Notifies the listener about a change to this world.
	 * @param world - world info with this world's parameters
	 * @param status - the type of change (VU_WORLD_CHANGE_NEW, VU_WORLD_CHANGE_MODIFIED)
	 */
	public void worldChanged(VUWorldInfo world, int status);
}

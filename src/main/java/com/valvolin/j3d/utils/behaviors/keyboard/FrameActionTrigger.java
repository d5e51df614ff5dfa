package com.valvolin.j3d.utils.behaviors.keyboard;

/**
 * Called by the <code>KeyNavigatorBehavior</code> on each frame wakeup, before the
 * movement of the view is integrated.
 */
public interface FrameActionTrigger {
	public void trig();
}

/*
 * Declares two getters for int animation values, getExterAnimation and getExitAnimation.
 */
package com.meltara.bbus.base;

public interface ActivityAnimation {

	public int getExterAnimation();

	public int getExitAnimation();
	
}

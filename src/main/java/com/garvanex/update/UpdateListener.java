/*
 * Update callbacks with empty defaults, so subclasses override only what they need.
 */
package com.garvanex.update;

public abstract class 
UpdateListener {
	public void onCheckUpdateResult(int result, AppJson data) {};
	public void onStateChanged(int state) {};
	public void onProgress(int progress) {};
}

/*
 * Callback type whose onEnd receives a finished operation's result string.
 */
package com.dorsaza.anypay.service;

public abstract class IOnTransEndListener {
	/**
	 * Operations finish callback
	 */
	public abstract void onEnd(String result);
}

/*
 * Callback the caller subclasses to receive each update state code with its text.
 */
package com.dorsaza;

public abstract class UpdateListener 
{
	public abstract void onState(int state,String description);
}

/*
 * Holds the SDK version string as a compile-time constant.
 */
package com.dorsaza.upos.sdk;

public class SdkInfo {

	/** 版本 */
	public final static String version = "2.0.1";

}

/*
 * Holds this library's version string as a compile-time constant.
 */
package com.garvanex.update;

public class Version {
    public final static String VERSION = "2.0.5";
}

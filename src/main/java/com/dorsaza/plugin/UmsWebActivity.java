/*
 * Cordova activity with a static slot that the plugin's constructor fills with itself.
 */
package com.dorsaza.plugin;

import org.apache.cordova.DroidGap;

public class UmsWebActivity extends DroidGap
{
    static public UPosPlugin uposPlugIn;
}

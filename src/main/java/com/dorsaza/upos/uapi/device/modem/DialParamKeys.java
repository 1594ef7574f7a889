/*
 * Holds string key constants for modem dial settings, such as timeout, redial times and dial-tone
 * checking; the class has no behavior.
 */
package com.dorsaza.upos.uapi.device.modem;

public class DialParamKeys {
	public static final String AS_MODE = "asMode";
	public static final String CHECK_DIALTONE = "check_dialtone";
	public static final String DIALPLUS_MODE = "dialplus_mode";
	public static final String DIAL_TONE_1 = "dt1";
	public static final String HANG_TIME = "ht";
	public static final String REDIAL_TIMES = "redial_times";
	public static final String SILENT_SETUP = "ssetup";
	public static final String TIMEOUT = "timeout";
	public static final String WAIT_TIME = "wt";
}

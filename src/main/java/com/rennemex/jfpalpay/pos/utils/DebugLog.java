/*
 * Writes debug messages to the Android log only while FinalConfigs.debugEnabled is set, appending
 * the simple class name, method and line number of a frame taken from the current stack.
 */
package com.rennemex.jfpalpay.pos.utils;

import android.util.Log;

import java.util.Locale;

public class DebugLog {
	private static String tag = "PAYSDK-DEBUG";
	private static String str = "<unknown>";
	
	public static void logDebug(String msg, Object... args) {
		if (FinalConfigs.debugEnabled) {
			String msgString = formatMessage(msg, args);
			Log.d(tag, msgString);
		}
	}

	public static void logSilent(String msg, Object... args) {
		
	}

	/**
	 * Args are applied with String.format even when none are passed, because varargs then gives an
	 * empty array, so a literal percent sign in msg must be written as %%.
	 */
	private static String formatMessage(String msg, Object... args) {
		String msgString = msg;
		if (args != null) {
			msgString = String.format(Locale.US, msgString, args);
		}
		if (FinalConfigs.debugEnabled) {
			int start = 3;
			Throwable throwable = new Throwable();
			throwable.fillInStackTrace();
			StackTraceElement[] stackTraceElement = throwable.getStackTrace();
			String fullymethod = str;
			for (int i = start; i < stackTraceElement.length; i++) {
				if (stackTraceElement[i].getClass().equals(DebugLog.class)) {

				} else {
					String className = stackTraceElement[i].getClassName();
					if (str.equals(tag)) {
						tag = className;
					}
					int index = className.lastIndexOf('.');
					String method = className.substring(index + 1);
					int innerIndex = method.lastIndexOf('$');
					if (innerIndex >= 0) {
						fullymethod = method.substring(innerIndex + 1) + "."
								+ stackTraceElement[i].getMethodName() + "[第"
								+ stackTraceElement[i].getLineNumber() + "行]";
					}
					else {
						fullymethod = method + "." + stackTraceElement[i].getMethodName() + "[第"
								+ stackTraceElement[i].getLineNumber() + "行]";
					}
					break;
				}
			}
			// e.g. message "paid" becomes "[paid] path:Inner.onClick[第42行]".
			msgString = String.format(Locale.US, "[%s] path:%s", msgString, fullymethod);
		} else {
			msgString = String.format(Locale.US, "%s", msgString);
		}
		return msgString;
	}
}

/*
 * Each helper formats msg with params through String.format and then throws, so neither returns
 * normally; illegalArgument throws unchecked, exception throws checked.
 */
package com.renmenex.thor.okhttputils.utils;

public class Exceptions {

    public static void illegalArgument(String msg, Object... params) {
        throw new IllegalArgumentException(String.format(msg, params));
    }

    public static void exception(String msg, Object... params) throws Exception {
        throw new Exception(String.format(msg, params));
    }
}

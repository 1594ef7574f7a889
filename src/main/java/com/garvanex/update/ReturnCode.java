/*
 * Integer constants naming update-check outcomes: an update found, none found, and several failure
 * causes.
 */
package com.garvanex.update;

public class ReturnCode {
    public static final int CODE_GET_UPDATE = 1; //有可用更新
    public static final int CODE_NO_UPDATE = 2; //无可用更新

    public static final int CODE_FAILED_NETWORK = -1; //网络错误，检查更新失败
    public static final int CODE_FAILED_UNINSTALLED = -2; //该应用尚未安装，不能升级
    public static final int CODE_FAILED_UNREGISTERED = -3; //应用升级不可用
    public static final int CODE_FAILED_SERVER_EXCEPTION = 4; //服务器异常，检查更新失败
}

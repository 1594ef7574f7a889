package com.dorsaza.upos.sdk.scanner;

import com.dorsaza.upos.sdk.SdkCallback;

/**
 * 扫描结果返回监听器，使用触发式获取二维码、条形码时，需要实现callback接口类
 */
public interface OnScanListener extends SdkCallback {

    /**
     * 有扫描结果产生时的回调方法
     *
     * @param retcode 扫描状态码，成功时为0
     * @param data    存放二维码条形码的数据
     */
    void onScanResult(int retcode, byte[] data);

}

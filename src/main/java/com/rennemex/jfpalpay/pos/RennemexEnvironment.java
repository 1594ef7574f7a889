/*
 * Holds SDK configuration and pushes each setting into shared static state as it is set. The pay
 * and upload URLs go into UrlConfig, the debug flag into FinalConfigs, and the environment flag
 * into the native support layer. The getters return the values stored on this object.
 */
package com.rennemex.jfpalpay.pos;

import com.syravex.paysdk.jni.DSSDKNativeSupport;
import com.rennemex.jfpalpay.pos.request.UrlConfig;
import com.rennemex.jfpalpay.pos.utils.FinalConfigs;

public final class RennemexEnvironment {


    private String loadType = "L1";

    /**
     * Set by the first in-range setEnvironmentFlag call and never cleared afterwards.
     */
    private boolean isReSet = false;
    private boolean debug = false;


    /**
     * 支付SDK请求地址
     */
    private String default_pay_URL = "";
    /**
     * 日志上传地址
     */
    private String default_upload_URL = "";

    /**
     * 加载模式
     */
    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        // 只支持 L1 模式，传入值被忽略
        this.loadType = "L1";
    }

    public String getPayURL() {
        return default_pay_URL;
    }

    public void setPayURL(String default_pay_URL) {
        this.default_pay_URL = default_pay_URL;
        UrlConfig.baseUrl = this.default_pay_URL;
    }

    public String getUploadURL() {
        return default_upload_URL;
    }

    public void setUploadURL(String default_upload_URL) {
        this.default_upload_URL = default_upload_URL;
        UrlConfig.uploadBaseUrl = this.default_upload_URL;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
        FinalConfigs.debugEnabled = this.isDebug();
    }

    private int environmentFlag = 0;

    public int getEnvironmentFlag() {
        return environmentFlag;
    }

    /**
     * Accepts only 0, 1 or 2, and only once per instance. After a first valid call such as
     * setEnvironmentFlag(1), a later setEnvironmentFlag(2) is ignored and the flag stays 1.
     * Out-of-range values are ignored without using up that single change, and only an accepted
     * value is forwarded to the native layer.
     */
    public void setEnvironmentFlag(int environmentFlag) {
        if (!this.isReSet) {
            if (environmentFlag >= 0 && environmentFlag < 3) {
                this.isReSet = !this.isReSet;

                this.environmentFlag = environmentFlag;
                DSSDKNativeSupport.getInstance().setEnvironmentFlag(this.environmentFlag);
            }
        }
    }
}

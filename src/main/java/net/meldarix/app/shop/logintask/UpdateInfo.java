/*
 * Holds the update description parsed from a JSON object by setData, which copies only the keys
 * that are present. Every field starts as an empty string except grayReleaseIds, so its getter
 * returns null when the key was missing.
 */
package net.meldarix.app.shop.logintask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The newest app version as pos/version/apk describes it. isAuto "1" means a forced update;
 * grayReleaseMod "1" turns on the gray release, whose ids look like
 * "{grayCode:2},{phoneIMEI:...},{grayUrl:...}".
 */
public class UpdateInfo {

    /**
     * The empty-string defaults let callers compare these values, for example isAuto with "1",
     * without checking for null first.
     */
    private String code = "";
    private String url = "";
    private String desc = "";
    private String isAuto = "";
    private String size = "";
    private String time = "";
    private String grayReleaseMod = "";
    /**
     * Unlike the other fields, this has no default and stays null when the JSON lacks the key.
     */
    private String grayReleaseIds;

    /**
     * Copies the keys present in json; an absent key keeps its default.
     */
    public UpdateInfo setData(JSONObject json) throws JSONException {
        if (json.has("code")) {
            code = json.getString("code");
        }
        if (json.has("url")) {
            url = json.getString("url");
        }
        if (json.has("desc")) {
            desc = json.getString("desc");
        }
        if (json.has("isAuto")) {
            isAuto = json.getString("isAuto");
        }
        if (json.has("size")) {
            size = json.getString("size");
        }
        if (json.has("time")) {
            time = json.getString("time");
        }
        if (json.has("grayReleaseMod")) {
            grayReleaseMod = json.getString("grayReleaseMod");
        }
        if (json.has("grayReleaseIds")) {
            grayReleaseIds = json.getString("grayReleaseIds");
        }
        // Returning this allows one-line use such as new UpdateInfo().setData(json).
        return this;
    }

    public String getCode() {
        return code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIsAuto() {
        return isAuto;
    }

    public void setIsAuto(String isAuto) {
        this.isAuto = isAuto;
    }

    public String getSize() {
        return size;
    }

    public String getTime() {
        return time;
    }

    public String getGrayReleaseMod() {
        return grayReleaseMod;
    }

    public String getGrayReleaseIds() {
        return grayReleaseIds;
    }
}

// Stand-in for XUpdate's UpdateEntity (com.xuexiang.xupdate.entity.UpdateEntity; XUpdate is published on
// JitPack only): what the update check found, filled by the app's IUpdateParser.
package com.xuexiang.xupdate.entity;

/**
 * Keeps only these six fields, unlike XUpdate's, which also has ignorable, silent and auto-mode
 * flags and keeps the download URL in a DownloadEntity.
 */
public class UpdateEntity {

    private boolean mHasUpdate;
    private int mVersionCode;
    private String mVersionName;
    private String mDownloadUrl;
    private String mUpdateContent;
    private boolean mIsForce;

    public UpdateEntity() {
    }

    public boolean isHasUpdate() {
        return mHasUpdate;
    }

    public UpdateEntity setHasUpdate(boolean hasUpdate) {
        mHasUpdate = hasUpdate;
        return this;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public UpdateEntity setVersionCode(int versionCode) {
        mVersionCode = versionCode;
        return this;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public UpdateEntity setVersionName(String versionName) {
        mVersionName = versionName;
        return this;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public UpdateEntity setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
        return this;
    }

    public String getUpdateContent() {
        return mUpdateContent;
    }

    public UpdateEntity setUpdateContent(String updateContent) {
        mUpdateContent = updateContent;
        return this;
    }

    public boolean isForce() {
        return mIsForce;
    }

    public UpdateEntity setForce(boolean force) {
        mIsForce = force;
        return this;
    }

    @Override
    public String toString() {
        return "UpdateEntity{hasUpdate=" + mHasUpdate + ", versionCode=" + mVersionCode
                + ", versionName='" + mVersionName + "', downloadUrl='" + mDownloadUrl
                + "', updateContent='" + mUpdateContent + "', force=" + mIsForce + '}';
    }
}

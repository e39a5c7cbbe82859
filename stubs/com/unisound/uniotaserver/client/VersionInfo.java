// Stand-in for the maker's update service: what the app asks about (its appkey, its versionCode, the check address).
package com.unisound.uniotaserver.client;

public class VersionInfo {
    private String appkey;
    private String versionInfo;
    private String versionCheckUrl;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(String versionInfo) {
        this.versionInfo = versionInfo;
    }

    public String getVersionCheckUrl() {
        return versionCheckUrl;
    }

    public void setVersionCheckUrl(String versionCheckUrl) {
        this.versionCheckUrl = versionCheckUrl;
    }
}

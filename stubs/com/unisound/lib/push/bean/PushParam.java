// Stand-in for the maker's push channel: what the phone connects with (the access token is what the cloud checks).
package com.unisound.lib.push.bean;

public class PushParam {
    private String appKey;
    private String appSecret;
    private String token;
    private String udid;
    private String extras;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}

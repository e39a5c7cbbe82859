/*
 * Holds what a login or token request returns: an access token, a flush token and a validity time.
 */
package com.brinelor.robot.model;

/**
 * @Description: 登录及获取 token 的返回结果，validTime 以秒为单位
 */
public class YLResponseResult {
    private String flushToken;
    private String accessToken;
    /**
     * A count of seconds held in a long; multiply by 1000 before mixing it with millisecond clock
     * values, for example 7200 becomes 7200000.
     */
    private long validTime;

    public String getFlushToken() {
        return flushToken;
    }

    public void setFlushToken(String flushToken) {
        this.flushToken = flushToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }
}

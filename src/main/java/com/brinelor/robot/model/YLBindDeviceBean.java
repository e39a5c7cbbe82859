/*
 * Holds the outcome of binding a device by scanning a code: an error number, the device's id and
 * app key, and an error text.
 */
package com.brinelor.robot.model;

/**
 * @Description: 扫码绑定设备的返回结果
 */
public class YLBindDeviceBean {
    private int err; // 错误码
    private String udid; // 设备ID
    private String appKey; // 设备appkey
    private String msg; // 错误描述

    /**
     * err starts at -1 instead of Java's default 0, so an instance whose err was never set reads
     * as -1.
     */
    public YLBindDeviceBean() {
        err = -1;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

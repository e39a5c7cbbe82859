/*
 * Carries one device-status push: a message id that says which kind of status it is, the device
 * id, and an integer status whose meaning depends on that id.
 */
package com.brinelor.robot.model;

/**
 * @Description: 推送的设备状态消息：1005 上下线，1006 播放状态
 */
public class YLDeviceStatusMessage {
    private int id; // 消息ID
    private String udid; // 设备ID
    private int status; // 状态

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

/*
 * Response reporting device state: an error code, a message and a list of DeviceStatus entries,
 * each holding a udid with online and playing values as ints.
 */
package com.brinelor.robot.model;

import java.util.List;

/**
 * @Description: 获得设备的在线状态
 *
 */

public class YLDeviceStatusBean {
    private int errorCode;
    private String message; // 错误描述
    private List<DeviceStatus> result;

    /**
     * errorCode starts at -1, so an unset code can be told apart from 0.
     */
    public YLDeviceStatusBean() {
        errorCode = -1;
    }

    /**
     * The accessor names differ from the fields: getErr/setErr use errorCode and getList/setList
     * use result.
     */
    public int getErr() {
        return errorCode;
    }

    public void setErr(int err) {
        this.errorCode = err;
    }

    public List<DeviceStatus> getList() {
        return result;
    }

    public void setList(List<DeviceStatus> list) {
        this.result = list;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A static nested class, so entries can be created without a YLDeviceStatusBean; online and
     * playing read 0 when never set.
     */
    public static class DeviceStatus {
        private String udid; // 设备ID
        private int online; // 设备在线状态
        private int playing; // 播放状态

        public String getUdid() {
            return udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        public int getPlaying() {
            return playing;
        }

        public void setPlaying(int playing) {
            this.playing = playing;
        }
    }

}

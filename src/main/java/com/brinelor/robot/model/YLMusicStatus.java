/*
 * Carries the device id and the new playlist type number from one push of that kind.
 */
package com.brinelor.robot.model;

/**
 * @Description: 推送的播放列表类型变化消息（1008）
 */
public class YLMusicStatus {
    private String udid; // 设备ID
    private int plType; // 播放列表类型

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public int getPlType() {
        return plType;
    }

    public void setPlType(int plType) {
        this.plType = plType;
    }
}

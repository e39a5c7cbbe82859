/*
 * Basic state of one device, kept as plain fields with getters and setters: UDID, online state,
 * battery, firmware and app versions, SD card state, sleep idle time, and the current TTS voice's
 * id and name. YLDeviceBasicInfoBean carries a list of these. online and ttsPronouncePersonId are
 * ints and read 0 when never set, while battery, SD card and idle time are kept as strings.
 */
package com.brinelor.robot.model;

/**
 * @Description: 设备基础信息
 */

public class YLDeviceBasicInfo {
    // 设备唯一ID
    private String udid;
    // 设备在线状态
    private int online;
    // 设备电量
    private String batPer;
    // 设备固件版本
    private String imgVer;
    // 设备APP版本
    private String appVer;
    // SD卡状态
    private String sdCard;
    // 休眠等待时间
    private String sleepIdleTime;
    // 当前TTS发音人ID
    private int ttsPronouncePersonId;
    // 当前TTS发音人名称
    private String ttsPronouncePersonName;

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

    /**
     * batPer is a String, so any numeric use needs parsing by the caller.
     */
    public String getBatPer() {
        return batPer;
    }

    public void setBatPer(String batPer) {
        this.batPer = batPer;
    }

    public String getImgVer() {
        return imgVer;
    }

    public void setImgVer(String imgVer) {
        this.imgVer = imgVer;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getSdCard() {
        return sdCard;
    }

    public void setSdCard(String sdCard) {
        this.sdCard = sdCard;
    }

    /**
     * Held as text like batPer, not as a number of any unit.
     */
    public String getSleepIdleTime() {
        return sleepIdleTime;
    }

    public void setSleepIdleTime(String sleepIdleTime) {
        this.sleepIdleTime = sleepIdleTime;
    }

    public int getTtsPronouncePersonId() {
        return ttsPronouncePersonId;
    }

    public void setTtsPronouncePersonId(int ttsPronouncePersonId) {
        this.ttsPronouncePersonId = ttsPronouncePersonId;
    }

    public String getTtsPronouncePersonName() {
        return ttsPronouncePersonName;
    }

    public void setTtsPronouncePersonName(String ttsPronouncePersonName) {
        this.ttsPronouncePersonName = ttsPronouncePersonName;
    }
}

/*
 * Wraps a list of devices, where each DeviceInfo pairs the device's own id, nickname and avatar
 * with profile fields for a child: name, birthday and gender. Beside those, each entry carries a
 * select flag that marks it and is not part of the profile.
 */
package com.brinelor.robot.model;

import java.util.List;

/**
 * @Description: 设备信息列表
 */
public class YLDeviceInfoBean {
    /**
     * Null until set; the getter returns this same list, not a copy, so changes made through it
     * change the bean.
     */
    private List<DeviceInfo> devInfoList;

    public List<DeviceInfo> getDevInfoList() {
        return devInfoList;
    }

    public void setDevInfoList(List<DeviceInfo> devInfoList) {
        this.devInfoList = devInfoList;
    }

    /**
     * Static, so an instance needs no enclosing YLDeviceInfoBean.
     */
    public static class DeviceInfo {
        private String udid; // 设备ID
        private String nickName; // 设备昵称
        private String avatarURL; // 设备头像
        private String bbName; // 宝宝名字
        /**
         * Kept as text in the noted format; nothing here checks it, so parsing it can fail on
         * other input.
         */
        private String birthday; // 宝宝生日：yyyy-MM-dd
        /**
         * Free text here; this class fixes no set of values.
         */
        private String gender; // 宝宝性别
        /**
         * Starts false for every new entry.
         */
        private boolean select; // 界面选中状态

        public String getUdid() {
            return udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatarURL() {
            return avatarURL;
        }

        public void setAvatarURL(String avatarURL) {
            this.avatarURL = avatarURL;
        }

        public String getBbName() {
            return bbName;
        }

        public void setBbName(String bbName) {
            this.bbName = bbName;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}

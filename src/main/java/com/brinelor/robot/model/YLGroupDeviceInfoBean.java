/*
 * Maps a reply that lists groups, each with its id and the devices in it, where every device
 * carries an id, nickname and icon address. Both nested classes are static, so their entries can
 * be created on their own.
 */
package com.brinelor.robot.model;

import java.util.List;

/**
 * @Description: 群组中的设备
 */
public class YLGroupDeviceInfoBean {
    /**
     * Null until set; each element is one group, not one device.
     */
    private List<Group> result;

    public List<Group> getResult() {
        return result;
    }

    public void setResult(List<Group> result) {
        this.result = result;
    }

    /**
     * One group: its id plus its devices, which stay null until set.
     */
    public static class Group {
        private String groupId; // 群组ID
        private List<GroupInfo> devices; // 群组中的设备

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public List<GroupInfo> getDevices() {
            return devices;
        }

        public void setDevices(List<GroupInfo> devices) {
            this.devices = devices;
        }

        /**
         * Holds one device's id, nickname and icon address within the enclosing group.
         */
        public static class GroupInfo {
            private String udid; // 设备ID
            private String nickname; // 设备昵称
            private String icon; // 设备头像

            public String getUdid() {
                return udid;
            }

            public void setUdid(String udid) {
                this.udid = udid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }
    }
}

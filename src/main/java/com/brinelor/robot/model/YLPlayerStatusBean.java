/*
 * Wraps one PlayerStatus under the uploadPlayerStatus field.
 */
package com.brinelor.robot.model;

public class YLPlayerStatusBean {
    private PlayerStatus uploadPlayerStatus;

    public PlayerStatus getUploadPlayerStatus() {
        return uploadPlayerStatus;
    }

    public void setUploadPlayerStatus(PlayerStatus uploadPlayerStatus) {
        this.uploadPlayerStatus = uploadPlayerStatus;
    }

    /**
     * Holds a message id, a ka number, a play status and a device udid; it is static, so it can be
     * built without the outer bean.
     */
    public static class PlayerStatus {
        private int id; // 消息ID
        private int ka; // KA编号
        private int status; // 播放状态
        private String udid; // 设备唯一ID

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getKa() {
            return ka;
        }

        public void setKa(int ka) {
            this.ka = ka;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getUdid() {
            return udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        /**
         * Every new PlayerStatus starts with id 1002; ka, status and udid keep their defaults of 0
         * and null until set.
         */
        public PlayerStatus() {
            id = 1002;
        }
    }
}

/*
 * Mirrors the content of a group QR code: a version string, a data-type tag, and a nested payload
 * naming the group and giving its id.
 */
package com.brinelor.robot.model;

/**
 * @Description: 群组二维码的内容
 */
public class YLQRCodeInfo {
    private String version; // 版本
    /**
     * A plain String that nothing here checks, so a reader must compare it before using data as
     * group fields.
     */
    private String dataType; // 数据类型："groupInfo"
    private QRCodeData data;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public QRCodeData getData() {
        return data;
    }

    public void setData(QRCodeData data) {
        this.data = data;
    }

    /**
     * Static, so it can be built apart from an outer YLQRCodeInfo; both fields stay null until
     * set.
     */
    public static class QRCodeData {
        private String content; // 群组名
        private String groupId; // 群组ID

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
}

/*
 * Holds one group invitation or join request in the shape YLInviteMessgeDao saves and reads, one
 * field per table column. The id is the database row id, and status is what the stored integer
 * maps back to when it is in range.
 */
package com.brinelor.robot.model;

/**
 * @Description: 群组邀请及入群申请消息
 */
public class YLInviteMessage {
    /**
     * Stays 0 until saveMessage sets it after a successful insert or getMessagesList reads it from
     * a row.
     */
    private int id; // 数据库中的ID
    private String from; // 发送人
    private long time; // 收到时间
    private String reason; // 内容
    private String groupId; // 群组ID
    private String groupName; // 群组名（补全后为发送人昵称）
    private String groupInviter; // 邀请人（补全后为发送人头像）
    /**
     * An int rather than a boolean because it maps to the isread column: the DAO counts 0 as
     * unread and its bulk update sets 1.
     */
    private int isRead; // 是否已读
    /**
     * May be null; saveMessage then writes no status, and getMessagesList returns such a row, or
     * one holding an out-of-range number, with a null status.
     */
    private InviteMesageStatus status; // 消息状态

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupInviter() {
        return groupInviter;
    }

    public void setGroupInviter(String groupInviter) {
        this.groupInviter = groupInviter;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }

    /**
     * The database keeps ordinal(), so new constants go at the end.
     */
    public enum InviteMesageStatus {
        /** 被邀请 */
        BEINVITEED,
        /** 被申请 */
        BEAPPLYED,
        /** 对方已同意 */
        BEAGREED,
        /** 已同意 */
        AGREED,
        /** 已拒绝 */
        REFUSED,
        /** 收到入群邀请 */
        GROUPINVITATION,
        /** 入群邀请已被接受 */
        GROUPINVITATION_ACCEPTED,
        /** 入群邀请已被拒绝 */
        GROUPINVITATION_DECLINED
    }
}

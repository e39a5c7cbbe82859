/*
 * Holds only what is needed to show a group member, user or device alike: a nickname and an avatar
 * address, with no id of its own.
 */
package com.brinelor.robot.model;

/**
 * @Description: 群组成员（用户或设备）的显示信息
 */
public class YLGroupMemberInfo {
    private String nickName; // 昵称
    private String avatarURL; // 头像地址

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
}

/*
 * Describes one user bound to a device: numeric account, nickname, avatar address and permission
 * type.
 */
package com.brinelor.robot.model;

/**
 * @Description: 设备绑定用户信息，authType 为 0 表示管理员
 */
public class YLBindUserInfo {
    /**
     * The account is a long, so numbers beyond the int range fit.
     */
    private long karAccount; // 账号
    private String nickName; // 昵称
    private String avatarURL; // 头像地址
    /**
     * Java initialises this to 0, the administrator value, until it is set.
     */
    private int authType; // 权限类型

    public long getKarAccount() {
        return karAccount;
    }

    public void setKarAccount(long karAccount) {
        this.karAccount = karAccount;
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

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }
}

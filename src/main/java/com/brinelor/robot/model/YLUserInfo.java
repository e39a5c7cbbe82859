/*
 * Plain holder of one user's profile, with every field kept as an unchecked string, so any field
 * may be null. YLChatFragment attaches the nickname to each sent message and falls back to an
 * empty string when the nickname or the whole record is missing.
 */
package com.brinelor.robot.model;

/**
 * @Description: 用户信息
 */
public class YLUserInfo {
    private String karAccount; // 账号
    private String nickName; // 昵称
    private String avatarURL; // 头像地址
    /**
     * Stored as the text itself; nothing here maps it to an enum or rejects other values.
     */
    private String gender; // 性别："男"/"女"
    /**
     * Kept as a string, so the date format in the comment is not checked or parsed here.
     */
    private String birthday; // 生日：yyyy-MM-dd

    public String getKarAccount() {
        return karAccount;
    }

    public void setKarAccount(String karAccount) {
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}

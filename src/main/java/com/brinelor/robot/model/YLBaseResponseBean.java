/*
 * Holds the return code and description shared by account-server replies; returnCode is a String,
 * so the success codes noted above must be compared as exact text.
 */
package com.brinelor.robot.model;

/**
 * @Description: 账号服务器返回结果基类，returnCode 为 "0000"（注册、重置密码为 "uc_0000"）表示成功
 */
public class YLBaseResponseBean {
    private String returnCode; // 返回码
    private String message; // 返回描述

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

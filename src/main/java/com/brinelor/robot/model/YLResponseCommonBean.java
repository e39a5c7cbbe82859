/*
 * Holds the error code and message shared by content-server replies; YLFavoriteBean,
 * YLHistoryListBean, YLPlayerListBean and YLTagBean extend it and add their own payload.
 */
package com.brinelor.robot.model;

/**
 * @Description: 服务器返回结果基类，errorCode 为 0 表示成功
 */
public class YLResponseCommonBean {
    private int errorCode; // 错误码
    private String message; // 错误描述

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

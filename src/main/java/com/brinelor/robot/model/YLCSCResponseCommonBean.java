/*
 * Base result with an error code and a message text.
 */
package com.brinelor.robot.model;

/**
 * @Description: COM.CSC 返回结果基类
 */

public class YLCSCResponseCommonBean {
    private int err; // 错误码
    private String message; // 错误描述

    public YLCSCResponseCommonBean() {
        err = -1;
    }

    /**
     * The accessors are named errorCode but read and write the err field, which starts at -1 until
     * set.
     */
    public int getErrorCode() {
        return err;
    }

    public void setErrorCode(int errorCode) {
        this.err = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

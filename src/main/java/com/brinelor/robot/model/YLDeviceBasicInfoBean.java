/*
 * Response for basic device info: an error code, a message and a list of YLDeviceBasicInfo
 * entries.
 */
package com.brinelor.robot.model;

import java.util.List;

/**
 * @Description: 获取设备基础信息
 */

public class YLDeviceBasicInfoBean {

    private int errorCode;
    private String message; // 错误描述
    private List<YLDeviceBasicInfo> result;

    /**
     * getErr/setErr and getList/setList work on errorCode and result. With no constructor,
     * errorCode starts at 0 rather than -1.
     */
    public int getErr() {
        return errorCode;
    }

    public void setErr(int err) {
        this.errorCode = err;
    }

    public List<YLDeviceBasicInfo> getList() {
        return result;
    }

    public void setList(List<YLDeviceBasicInfo> list) {
        this.result = list;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

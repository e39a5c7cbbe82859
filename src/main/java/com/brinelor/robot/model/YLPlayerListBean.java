/*
 * Adds to the common error code and message one page of a device's play queue, with its last-page
 * flag.
 */
package com.brinelor.robot.model;

/**
 * @Description: 获取设备播放列表的返回结果
 */
public class YLPlayerListBean extends YLResponseCommonBean {
    private YLPlayerList result;

    public YLPlayerList getResult() {
        return result;
    }

    public void setResult(YLPlayerList result) {
        this.result = result;
    }
}

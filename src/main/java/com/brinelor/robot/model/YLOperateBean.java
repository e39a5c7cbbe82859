/*
 * Result of an operation holding only an error code, which starts at -1 until set.
 */
package com.brinelor.robot.model;

public class YLOperateBean {
    private int err; // 错误码

    public YLOperateBean() {
        err = -1;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }
}

/*
 * Binding result with an error code and a UDID; err starts at -1 so an unset code can be told
 * apart from 0.
 */
package com.brinelor.robot.model;

public class YLBindBean {
    private int err; // 错误码
    private String udid; // UDID

    public YLBindBean() {
        err = -1;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}

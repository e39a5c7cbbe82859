/*
 * Response carrying an error code and an int account value; err starts at -1 so an unset code can
 * be told apart from 0.
 */
package com.brinelor.robot.model;

public class YLKarAccountBean {
    // 错误码
    private int err;
    private int account; // 用户验证账号

    public YLKarAccountBean() {
        err = -1;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public int getAccount() {
        return account;
    }

    public void setAccount(int account) {
        this.account = account;
    }
}

/*
 * Lists the udids the user owns, each paired with a dAppkey value, along with an error code.
 */
package com.brinelor.robot.model;

import java.util.List;

/**
 * @Description: 自己名下的udid列表
 *
 */

public class YLMyDeviceBean {

    private int err; // 错误码
    private List<Udid> set;

    /**
     * There is no constructor here, so err starts at 0, unlike the -1 start in the other beans.
     */
    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public List<Udid> getSet() {
        return set;
    }

    public void setSet(List<Udid> set) {
        this.set = set;
    }

    /**
     * A static nested class, so entries can be created on their own; its getter keeps the field's
     * lowercase d as getdAppkey.
     */
    public static class Udid {
        private String udid;
        private String dAppkey;

        public String getUdid() {
            return udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public String getdAppkey() {
            return dAppkey;
        }

        public void setdAppkey(String dAppkey) {
            this.dAppkey = dAppkey;
        }
    }

}

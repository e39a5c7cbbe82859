/*
 * Response that adds a list of YLBindUserInfo results to what YLResponseCommonBean holds.
 */
package com.brinelor.robot.model;

import java.util.List;

public class YLBindUserInfoBean extends YLResponseCommonBean {
    private List<YLBindUserInfo> result;

    public List<YLBindUserInfo> getResult() {
        return result;
    }

    public void setResult(List<YLBindUserInfo> result) {
        this.result = result;
    }
}

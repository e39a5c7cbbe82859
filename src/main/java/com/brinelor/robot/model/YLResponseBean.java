/*
 * General response that adds one YLResponseResult to what YLBaseResponseBean holds.
 */
package com.brinelor.robot.model;

/**
 * @Description: 服务器通用返回结果类
 */
public class YLResponseBean extends YLBaseResponseBean {
    private YLResponseResult result;

    public YLResponseResult getResult() {
        return result;
    }

    public void setResult(YLResponseResult result) {
        this.result = result;
    }
}

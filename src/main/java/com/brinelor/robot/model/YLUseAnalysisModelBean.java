/*
 * Extends the common response bean with one YLUseAnalysisModel result field and its accessors.
 */
package com.brinelor.robot.model;

/**
 * 使用分析实体类
 *
 */
public class YLUseAnalysisModelBean extends YLResponseCommonBean {
    private YLUseAnalysisModel result;

    public YLUseAnalysisModel getResult() {
        return result;
    }

    public void setResult(YLUseAnalysisModel result) {
        this.result = result;
    }
}

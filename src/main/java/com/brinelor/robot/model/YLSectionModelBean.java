/*
 * Response that adds a list of YLSectionModel results to what YLResponseCommonBean holds.
 */
package com.brinelor.robot.model;

import java.util.List;

public class YLSectionModelBean extends YLResponseCommonBean{
    private List<YLSectionModel> result;

    public List<YLSectionModel> getResult() {
        return result;
    }

    public void setResult(List<YLSectionModel> result) {
        this.result = result;
    }
}

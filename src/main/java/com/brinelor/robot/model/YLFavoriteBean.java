/*
 * Adds to the common error code and message a map from group name to the favourites in that group,
 * so one reply carries several groups.
 */
package com.brinelor.robot.model;

import java.util.List;
import java.util.Map;

/**
 * @Description: 获取收藏列表的返回结果，result 按分组名分组
 */
public class YLFavoriteBean extends YLResponseCommonBean {
    private Map<String, List<YLFavoriteContent>> result;

    public Map<String, List<YLFavoriteContent>> getResult() {
        return result;
    }

    public void setResult(Map<String, List<YLFavoriteContent>> result) {
        this.result = result;
    }
}

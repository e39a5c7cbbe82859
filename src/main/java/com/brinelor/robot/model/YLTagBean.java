/*
 * Adds to the common error code and message a list of YLTagContentDB entries from the dao package,
 * so the reply maps straight onto that type.
 */
package com.brinelor.robot.model;

import com.brinelor.robot.dao.YLTagContentDB;

import java.util.List;

/**
 * @Description: 获取故事分类、轮播图、专辑标签的返回结果
 */
public class YLTagBean extends YLResponseCommonBean {
    private List<YLTagContentDB> list;

    public List<YLTagContentDB> getList() {
        return list;
    }

    public void setList(List<YLTagContentDB> list) {
        this.list = list;
    }
}

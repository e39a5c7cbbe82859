/*
 * Adds a list of played items to the common error code and message, reusing the play-queue entry
 * type, so two history entries with the same index are equal.
 */
package com.brinelor.robot.model;

import java.util.List;

/**
 * @Description: 获取播放历史的返回结果
 */
public class YLHistoryListBean extends YLResponseCommonBean {
    private List<YLPlayerList.PlayingItemVO> result;

    public List<YLPlayerList.PlayingItemVO> getResult() {
        return result;
    }

    public void setResult(List<YLPlayerList.PlayingItemVO> result) {
        this.result = result;
    }
}

/*
 * Models a response that carries the unread count of usage analysis reports as a nested result
 * object, alongside whatever fields the common response bean adds.
 */
package com.brinelor.robot.model;

/**
 * @Description: 使用分析报告未读数
 */
public class YLUseAnalysisUnreadModelBean extends YLResponseCommonBean {
    private UnreadCount result;

    public UnreadCount getResult() {
        return result;
    }

    public void setResult(UnreadCount result) {
        this.result = result;
    }

    public static class UnreadCount {
        private int count; // 未读数

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}

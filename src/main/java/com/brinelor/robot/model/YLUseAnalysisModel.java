/*
 * Holds one page of usage-analysis reports with its page number and the total page count, so a
 * caller can tell whether more pages remain.
 */
package com.brinelor.robot.model;

import java.util.List;

/**
 * @Description: 使用分析报告列表（一页）
 */
public class YLUseAnalysisModel {
    private List<Records> records;
    /**
     * Pages count from 1, so the last page is reached when currentPage equals pageCount; for
     * example page 3 of 3 has no next page.
     */
    private int currentPage; // 当前页，从 1 开始
    private int pageCount; // 总页数

    public List<Records> getRecords() {
        return records;
    }

    public void setRecords(List<Records> records) {
        this.records = records;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * One report. read is "1" once it has been read.
     */
    public static class Records {
        /**
         * The report id is text, not a number.
         */
        private String id; // 报告ID
        private String notificationDate; // 报告日期
        /**
         * A String, so testing it means comparing text with "1", for example "1".equals(read),
         * which also copes with null.
         */
        private String read; // 是否已读

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNotificationDate() {
            return notificationDate;
        }

        public void setNotificationDate(String notificationDate) {
            this.notificationDate = notificationDate;
        }

        public String getRead() {
            return read;
        }

        public void setRead(String read) {
            this.read = read;
        }
    }
}

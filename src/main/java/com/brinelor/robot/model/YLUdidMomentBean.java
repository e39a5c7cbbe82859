/*
 * Mutable response wrapper for a paged list of YLUdidMoment records. The outer bean carries a
 * message, an error code and a UdidMomentInfo result. The nested result carries its own err code,
 * a step size, a last-page flag, a start time and the list itself. Callers read getResult() and
 * then its getters, and each getter returns what its setter last stored.
 */
package com.brinelor.robot.model;

import java.util.List;

public class YLUdidMomentBean {

    private String message;
    private int errorCode;
    private UdidMomentInfo result;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public UdidMomentInfo getResult() {
        return result;
    }

    public void setResult(UdidMomentInfo result) {
        this.result = result;
    }

    public static class UdidMomentInfo {

        private int err;
        private int stepSize;
        private boolean lastPage;
        private String startTime;
        /**
         * Stays null until setList runs, so readers of getList must allow for a missing page.
         */
        private List<YLUdidMoment> list;

        public int getErr() {
            return err;
        }

        public void setErr(int err) {
            this.err = err;
        }

        public int getStepSize() {
            return stepSize;
        }

        public void setStepSize(int stepSize) {
            this.stepSize = stepSize;
        }

        public boolean isLastPage() {
            return lastPage;
        }

        public void setLastPage(boolean lastPage) {
            this.lastPage = lastPage;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public List<YLUdidMoment> getList() {
            return list;
        }

        public void setList(List<YLUdidMoment> list) {
            this.list = list;
        }

        }
}

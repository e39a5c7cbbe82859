/*
 * Result of an audio list request, made of an error code, a list of YLAudioContent items and a
 * counter.
 */
package com.brinelor.robot.model;

import java.util.List;

public class YLAudioBean {

    private int err;
    private List<YLAudioContent> list;
    private int counter;

    /**
     * err starts at -1, so a bean whose err is never set can be told apart from one that received
     * 0.
     */
    public YLAudioBean() {
        err = -1;
    }

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public List<YLAudioContent> getList() {
        return list;
    }

    public void setList(List<YLAudioContent> list) {
        this.list = list;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}

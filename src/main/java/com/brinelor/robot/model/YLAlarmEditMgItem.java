/*
 * Holds one alarm as shown in the alarm edit list: its time, weekdays, AM/PM text, label, ring
 * name, music id, repeat count, timer text and id. It also carries two UI flags, one for whether
 * the item is checked and one for whether its delete control shows. The class is Serializable, so
 * every field type it holds must stay serializable.
 */
package com.brinelor.robot.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Description: 闹钟编辑界面数据实体类
 */
public class YLAlarmEditMgItem implements Serializable{
    // 闹铃时间
    private String alarmClockTime;
    // 闹铃是哪几天
    private ArrayList<String> weekDays;
    //上下午
    private String amOrPm;
    //标签
    private String mark;
    //铃声名字
    private String ringMusicName;
    // 重复次数
    private int repeatTimes;
    //重复定时
    private String countdownTimer;
    //闹钟id
    private String alarmClockId;

    /**
     * These musicId accessors sit above the field declaration, which Java allows.
     */
    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    /**
     * The no-argument constructor leaves this at 0.
     */
    private int musicId;

    public String getAlarmClockId() {
        return alarmClockId;
    }

    public void setAlarmClockId(String alarmClockId) {
        this.alarmClockId = alarmClockId;
    }

    public String getRingMusicName() {
        return ringMusicName;
    }

    public void setRingMusicName(String ringMusicName) {
        this.ringMusicName = ringMusicName;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public String getCountdownTimer() {
        return countdownTimer;
    }

    public void setCountdownTimer(String countdownTimer) {
        this.countdownTimer = countdownTimer;
    }

    //是否选中
    private boolean isChecked;
    //是否显示删除
    private boolean isShowDeleteView;

    /**
     * Leaves the strings and the list null, the numbers 0 and both flags false.
     */
    public YLAlarmEditMgItem() {
    }

    /**
     * The parameter order differs from the field order. isShowDeleteView comes before isChecked,
     * and ringName fills ringMusicName. Passing the two booleans in field order still compiles but
     * swaps them.
     */
    public YLAlarmEditMgItem(String alarmClockTime, ArrayList<String> weekDays, String amOrPm, String mark, boolean isShowDeleteView, boolean isChecked, String ringName,int repeatTimes,String countdownTimer,String alarmClockId,int musicId) {
        this.alarmClockTime = alarmClockTime;
        // The caller's list is kept by reference, so later changes to that list show up in this
        // item.
        this.weekDays = weekDays;
        this.amOrPm = amOrPm;
        this.mark = mark;
        this.isShowDeleteView = isShowDeleteView;
        this.isChecked = isChecked;
        this.ringMusicName = ringName;
        this.repeatTimes = repeatTimes;
        this.countdownTimer = countdownTimer;
        this.alarmClockId = alarmClockId;
        this.musicId = musicId;
    }

    public String getAlarmClockTime() {
        return alarmClockTime;
    }

    public void setAlarmClockTime(String alarmClockTime) {
        this.alarmClockTime = alarmClockTime;
    }

    public ArrayList<String> getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(ArrayList<String> weekDays) {
        this.weekDays = weekDays;
    }

    public String getAmOrPm() {
        return amOrPm;
    }

    public void setAmOrPm(String amOrPm) {
        this.amOrPm = amOrPm;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public boolean isShowDeleteView() {
        return isShowDeleteView;
    }

    /**
     * The getter is named isShowDeleteView and this setter setShowDeleteView; both work on the
     * isShowDeleteView field.
     */
    public void setShowDeleteView(boolean showDeleteView) {
        isShowDeleteView = showDeleteView;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}

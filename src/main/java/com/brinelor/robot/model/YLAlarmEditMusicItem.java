/*
 * Describes one ringtone choice for an alarm: its name, numeric id, address, duration text and
 * whether it is selected.
 */
package com.brinelor.robot.model;

import java.io.Serializable;

/**
 * @Description: 闹钟铃声选择项
 */
public class YLAlarmEditMusicItem implements Serializable {
    /**
     * With no serialVersionUID declared, Java derives one from the class's shape, so adding or
     * removing fields makes copies serialized earlier unreadable.
     */
    private String name; // 铃声名
    private int musicId; // 铃声ID
    private String url; // 铃声地址
    /**
     * The duration is kept as display text, not as a number.
     */
    private String time; // 铃声时长
    private boolean checked; // 是否选中

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

/*
 * Names one favourite and carries its programme id as a long.
 */
package com.brinelor.robot.model;

/**
 * @Description: 一条收藏
 */
public class YLFavoriteContent {
    private String name; // 节目名
    private long fID; // 节目ID

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getfID() {
        return fID;
    }

    public void setfID(long fID) {
        this.fID = fID;
    }
}

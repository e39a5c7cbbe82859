/*
 * Describes what a device is now playing: title, artist, numeric programme id, place in the play
 * queue, and whether it is a favourite.
 */
package com.brinelor.robot.model;

/**
 * @Description: 推送的设备正在播放的节目（1003）
 */
public class YLPlayerItem {
    private String udid; // 设备ID
    private String name; // 节目名
    private String artist; // 作者
    /**
     * A long, like PlayingItemVO.id.
     */
    private long fileID; // 节目ID
    /**
     * Has the same meaning as PlayingItemVO.index, the only field PlayingItemVO compares in
     * equals, so this value alone is enough to find the matching queue entry.
     */
    private int index; // 在播放列表中的位置
    private boolean fa; // 是否已收藏

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getFileID() {
        return fileID;
    }

    public void setFileID(long fileID) {
        this.fileID = fileID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isFa() {
        return fa;
    }

    public void setFa(boolean fa) {
        this.fa = fa;
    }
}

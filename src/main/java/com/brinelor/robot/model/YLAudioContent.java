/*
 * One song or audiobook entry with name, artist, FID, duration and file size. Its n, artist, fid
 * and ds fields share names with YLHistoryStory columns. Because fid, ds and c are primitives,
 * they read 0 when never set.
 */
package com.brinelor.robot.model;

import java.io.Serializable;

public class YLAudioContent implements Serializable {

    private String n; // 歌名、有声书名字
    private String artist; // 歌手、有声书作者
    private long fid; // FID
    private int ds; // 时长
    private int c; // 文件大小

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public int getDs() {
        return ds;
    }

    public void setDs(int ds) {
        this.ds = ds;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }
}

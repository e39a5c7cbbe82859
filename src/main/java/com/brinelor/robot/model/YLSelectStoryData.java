/*
 * Identifies a selected story by its FID together with its album and subfolder. fID is a primitive
 * long, so it reads 0 until set, and its accessors are spelled getfID and setfID.
 */
package com.brinelor.robot.model;

public class YLSelectStoryData {

    private long fID;
    private String album;
    private String subfolder;

    public long getfID() {
        return fID;
    }

    public void setfID(long fID) {
        this.fID = fID;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSubfolder() {
        return subfolder;
    }

    public void setSubfolder(String subfolder) {
        this.subfolder = subfolder;
    }
}

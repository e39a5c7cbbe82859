// Stand-in bean of the maker's client library: the common body of the music calls (track, robot, list owner).
package com.unisound.unikar.karlibrary.model;

public class MusicCommonInfo {
    private long fID;
    private String name;
    private String type;
    private String uid;
    private String rp;
    private int userType;

    public void setfID(long fID) {
        this.fID = fID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRp(String rp) {
        this.rp = rp;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}

// Stand-in bean of the maker's client library: a robot's udid and appkey.
package com.unisound.unikar.karlibrary.model;

public class DeviceUniqueInfo {
    private String udid;
    private String dAppkey;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getdAppkey() {
        return dAppkey;
    }

    public void setdAppkey(String dAppkey) {
        this.dAppkey = dAppkey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceUniqueInfo)) {
            return false;
        }
        DeviceUniqueInfo other = (DeviceUniqueInfo) o;
        return (udid == null ? other.udid == null : udid.equals(other.udid))
                && (dAppkey == null ? other.dAppkey == null : dAppkey.equals(other.dAppkey));
    }

    @Override
    public int hashCode() {
        int result = udid != null ? udid.hashCode() : 0;
        result = 31 * result + (dAppkey != null ? dAppkey.hashCode() : 0);
        return result;
    }
}

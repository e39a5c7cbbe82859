/*
 * Holds one question-and-answer record of a device with the nickname and avatar shown beside it,
 * and defines equality so repeated records can be detected. hashCode uses exactly the fields
 * equals compares, so hash-based sets and maps treat equal moments as one, while nickname and uri
 * play no part in either.
 */
package com.brinelor.robot.model;

/**
 * @Description: 设备的一条互动记录（问与答）
 */
public class YLUdidMoment {
    private long time; // 时间（毫秒）
    private String req; // 提问
    private String resp; // 回答
    private String nickname; // 昵称
    private String uri; // 头像地址

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getReq() {
        return req;
    }

    public void setReq(String req) {
        this.req = req;
    }

    public String getResp() {
        return resp;
    }

    public void setResp(String resp) {
        this.resp = resp;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Pages of moments overlap, and the list skips a moment it already holds: the same time,
     * question and answer make the same moment.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof YLUdidMoment)) {
            return false;
        }
        YLUdidMoment other = (YLUdidMoment) o;
        // same is used because req and resp may be null; two null questions count as matching.
        return time == other.time && same(req, other.req) && same(resp, other.resp);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does; for example time 0x100000001 gives 0x100000000, which narrows to 0.
        int result = (int) (time ^ (time >>> 32));
        // A null string adds 0, consistent with equals, where two nulls match.
        result = 31 * result + (req != null ? req.hashCode() : 0);
        result = 31 * result + (resp != null ? resp.hashCode() : 0);
        return result;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

// Stand-in bean of the maker's client library: the signed-in user, read from the record the app stores.
package com.unisound.unikar.karlibrary.model;

public class UserInfo {
    private String karAccount;
    private String nickName;

    public String getKarAccount() {
        return karAccount;
    }

    public String getNickName() {
        return nickName;
    }
}

// Stand-in for the maker's client library (karlibrary): the signed-in user. It reads the same record that the app's
// YLUserInfoUtils writes ("karrobot_shared" / "userinfo"), so both sides see one user.
package com.unisound.unikar.karlibrary.util;

import android.content.Context;

import com.unisound.unikar.karlibrary.model.UserInfo;

public class UserInfoUtils {
    private static final String KEY_USER_INFO = "userinfo";

    /** The stored user, or null when none is stored. */
    public static UserInfo getUserInfo(Context context) {
        String json = SharedPreferencesHelper.prefs(context).getString(KEY_USER_INFO, "");
        return JsonParseUtil.json2Object(json, UserInfo.class);
    }
}

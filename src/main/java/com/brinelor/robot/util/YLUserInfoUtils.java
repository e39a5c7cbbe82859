/*
 * Stores the current user's info as JSON under one key of a private shared-preferences file and
 * reads it back into a YLUserInfo.
 */
package com.brinelor.robot.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinelor.robot.model.YLUserInfo;

/**用户信息工具类
 */

public class YLUserInfoUtils {
    public static YLUserInfo getUserInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        // When nothing is saved yet the empty default is passed to the parser, so the result
        // depends on how json2Object handles it.
        String user_json = preferences.getString("userinfo", "");
        return YLJsonParseUtil.json2Object(user_json, YLUserInfo.class);
    }

    public static void setUserInfo(Context context, YLUserInfo userInfo) {
        SharedPreferences preferences = context.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String data = YLJsonParseUtil.object2Json(userInfo);
        editor.putString("userinfo", data);
        // commit writes synchronously before returning.
        editor.commit();
    }
}

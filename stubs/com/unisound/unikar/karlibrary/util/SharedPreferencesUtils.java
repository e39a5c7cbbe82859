// Stand-in for the maker's client library (karlibrary): the cached robot lists in the app's "karrobot_shared"
// preferences, and the traditional-Chinese switch, which follows the phone's language.
package com.unisound.unikar.karlibrary.util;

import android.content.Context;

import java.util.Locale;

public class SharedPreferencesUtils {
    private static final String KEY_DEVICE_STATUS = "device_status";
    private static final String KEY_USER_UDID = "user_udid";

    /** True when the phone is set to traditional Chinese (Taiwan, Hong Kong, Macao or the Hant script). */
    public static boolean isTWLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null || !"zh".equals(locale.getLanguage())) {
            return false;
        }
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                || "Hant".equals(locale.getScript());
    }

    /** The JSON list of the bound robots' status, "" when none is cached. */
    public static String getDeviceStatus(Context context) {
        return SharedPreferencesHelper.prefs(context).getString(KEY_DEVICE_STATUS, "");
    }

    public static void setDeviceStatus(Context context, String json) {
        SharedPreferencesHelper.prefs(context).edit().putString(KEY_DEVICE_STATUS, json).commit();
    }

    /** The JSON list of the bound robots (udid and appkey), "" when none is cached. */
    public static String getUserUdid(Context context) {
        return SharedPreferencesHelper.prefs(context).getString(KEY_USER_UDID, "");
    }

    public static void setUserUdid(Context context, String json) {
        SharedPreferencesHelper.prefs(context).edit().putString(KEY_USER_UDID, json).commit();
    }
}

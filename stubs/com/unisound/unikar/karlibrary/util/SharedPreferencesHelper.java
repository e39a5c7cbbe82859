// Stand-in for the maker's client library (karlibrary): the session and current-robot store. Every value lives in the
// app's own "karrobot_shared" preferences, beside the keys the app writes itself (flushToken, phone_num, userinfo...).
package com.unisound.unikar.karlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    static final String FILE_NAME = "karrobot_shared";

    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_ACCOUNT_ID = "accountId";
    private static final String KEY_LAST_KAR_ACCOUNT = "lastKarAccount";
    private static final String KEY_UDID = "udid";
    private static final String KEY_DEVICE_APPKEY = "deviceAppkey";
    private static final String KEY_TIME_DIFFERENCE = "timeDifference";

    private final SharedPreferences mPreferences;

    private SharedPreferencesHelper(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static SharedPreferencesHelper getInstance(Context context, String fileName) {
        return new SharedPreferencesHelper(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    /** A null value removes the key. */
    public void saveStringValue(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }

    public String getStringValue(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getAccessToken(Context context) {
        return get(context, KEY_ACCESS_TOKEN);
    }

    public static void setAccessToken(Context context, String accessToken) {
        set(context, KEY_ACCESS_TOKEN, accessToken);
    }

    /** The numeric account id as text, "" when none is stored. */
    public static String getAccountId(Context context) {
        return get(context, KEY_ACCOUNT_ID);
    }

    public static void setAccountId(Context context, String accountId) {
        set(context, KEY_ACCOUNT_ID, accountId);
    }

    public static String getLastKarAccount(Context context) {
        return get(context, KEY_LAST_KAR_ACCOUNT);
    }

    public static void setLastKarAccount(Context context, String karAccount) {
        set(context, KEY_LAST_KAR_ACCOUNT, karAccount);
    }

    /** The udid of the current robot, "" when none is chosen. */
    public static String getUdId(Context context) {
        return get(context, KEY_UDID);
    }

    public static void setUdId(Context context, String udid) {
        set(context, KEY_UDID, udid);
    }

    /** The appkey of the current robot, "" when none is chosen. */
    public static String getDeviceAppkey(Context context) {
        return get(context, KEY_DEVICE_APPKEY);
    }

    public static void setDeviceAppkey(Context context, String deviceAppkey) {
        set(context, KEY_DEVICE_APPKEY, deviceAppkey);
    }

    /** Phone clock minus server clock, in seconds. */
    public static void setTimeDifference(Context context, long seconds) {
        prefs(context).edit().putLong(KEY_TIME_DIFFERENCE, seconds).commit();
    }
}

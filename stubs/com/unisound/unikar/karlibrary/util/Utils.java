// Stand-in for the maker's client library (karlibrary): phone id, app version, network state and simplified to
// traditional Chinese (through JChineseConvertor).
package com.unisound.unikar.karlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

import taobe.tec.jcc.JChineseConvertor;

public class Utils {
    private static final String KEY_PHONE_ID = "phone_id";

    /** The id of this phone: its ANDROID_ID, else an id made once and kept in "karrobot_shared". */
    public static String getPhoneID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences preferences = SharedPreferencesHelper.prefs(context);
        String phoneId = preferences.getString(KEY_PHONE_ID, "");
        if (TextUtils.isEmpty(phoneId)) {
            phoneId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_PHONE_ID, phoneId).commit();
        }
        return phoneId;
    }

    /** The app's versionCode, 0 if the package is not found. */
    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Simplified to traditional Chinese; the text unchanged if it cannot be converted. */
    public static String s2t(String text) {
        if (text == null) {
            return null;
        }
        try {
            return JChineseConvertor.getInstance().s2t(text);
        } catch (Exception e) {
            return text;
        }
    }
}

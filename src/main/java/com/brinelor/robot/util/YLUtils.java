/*
 * Static helpers grouped by task: permission and network checks, phone-number validation, keyboard
 * hiding, dp conversion, package version lookup, MD5 hex digests, date formatting and star-sign
 * lookup. The two version getters share getPackageInfo, which turns a missing package into null
 * and so into an empty name or 0. The four time formatters share format, which builds a new
 * SimpleDateFormat on each call with the China locale and the device's default time zone. getStar
 * and getStarName share starIndex, which picks the same slot in two parallel 13-entry tables.
 */
package com.brinelor.robot.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brinelor.robot.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用工具：权限、网络、手机号、键盘、版本、md5、时间格式、星座
 */
public class YLUtils {

    /**
     * Mainland mobile numbers: 11 digits starting with 13 to 19.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * The day of each month on which the next star sign begins (January 20 is Aquarius).
     */
    private static final int[] STAR_START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Indexed by starIndex: slot m-1 holds the sign before the cutoff day of month m and slot m
     * the sign after it. Capricorn sits at both 0 and 12, so December 22 onward needs no
     * wraparound.
     */
    private static final String[] STAR_NAMES = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /**
     * Must stay in the same order as STAR_NAMES, because both are read with the one index from
     * starIndex.
     */
    private static final int[] STAR_DRAWABLES = {R.drawable.yl_star_capricorn, R.drawable.yl_star_aquarius,
            R.drawable.yl_star_pisces, R.drawable.yl_star_aries, R.drawable.yl_star_taurus,
            R.drawable.yl_star_gemini, R.drawable.yl_star_cancer, R.drawable.yl_star_leo,
            R.drawable.yl_star_virgo, R.drawable.yl_star_libra, R.drawable.yl_star_scorpio,
            R.drawable.yl_star_sagittarius, R.drawable.yl_star_capricorn};

    //是否已获得权限
    public static boolean selfPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    //WIFI是否打开
    public static boolean getWifiState(Context context) {
        // Read from the application context; a null manager is reported as Wi-Fi off.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    //是否有可用的网络
    public static boolean isNetworkAvailable(Context context) {
        // Reports only whether the active network is connected, not whether any server can be
        // reached through it.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    //手机号格式是否正确
    public static boolean checkPhoneNum(String phoneNum) {
        // Null returns false rather than throwing. matches() needs the whole string to fit, so
        // spaces or a +86 prefix fail.
        return phoneNum != null && PHONE_PATTERN.matcher(phoneNum).matches();
    }

    //隐藏软键盘
    public static void hideInput(Activity activity) {
        // Falls back to the decor view when nothing has focus, so a window token is still
        // available for the hide call.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A touch outside the focused text box hides the keyboard; a touch on the box keeps it.
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            // The bounds are taken in window coordinates, and the event's getX and getY are
            // compared with them as they stand.
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            // Example: a box at left 100 and width 200 hides the keyboard for a touch at x 300. A
            // view that is not an EditText never asks for a hide.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    //dp转px
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel. Example: 10 dp
        // at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    //版本名
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    //版本号
    public static int getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    //md5，32位小写
    public static String string2md5(String str) {
        try {
            // The text is hashed by its UTF-8 bytes. A null str throws NullPointerException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned and %02x pads it to two digits, so the 16 bytes
                // give exactly 32 lowercase hex characters. Example: byte -1 becomes ff.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are both required on every Java platform, so this wrap is not expected
            // to run.
            throw new RuntimeException(e);
        }
    }

    //日期，例如 2017-05-08
    public static String longToDateStr(long time) {
        return format("yyyy-MM-dd", time);
    }

    //时分，例如 09:30
    public static String hourTominuteStr(long time) {
        return format("HH:mm", time);
    }

    //日期和小时，例如 2017-05-08 09
    public static String longToHourStr(long time) {
        return format("yyyy-MM-dd HH", time);
    }

    //完整时间，例如 2017-05-08 09:30:00；按字符串比较即按时间先后
    public static String getTimeByLongStr(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    private static String format(String pattern, long time) {
        // A new formatter per call means no SimpleDateFormat is shared, because that class is not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    //星座图标
    public static int getStar(int month, int day) {
        return STAR_DRAWABLES[starIndex(month, day)];
    }

    //星座名
    public static String getStarName(int month, int day) {
        return STAR_NAMES[starIndex(month, day)];
    }

    private static int starIndex(int month, int day) {
        // month must be 1 to 12, or the array reads throw. Example: March 21 is compared with
        // STAR_START_DAYS[2] = 21. It is not below that, so the index is 3, Aries. March 20 gives
        // index 2, Pisces.
        return day < STAR_START_DAYS[month - 1] ? month - 1 : month;
    }
}

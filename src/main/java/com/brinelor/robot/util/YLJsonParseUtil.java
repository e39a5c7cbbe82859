/*
 * Converts between JSON and app objects with one shared Gson instance. Every parsing method
 * funnels through fromJson, so null, blank or malformed input gives null instead of an exception.
 * Callers must therefore check for null, and they cannot tell bad input from empty input.
 */
package com.brinelor.robot.util;

import com.brinelor.robot.model.YLDeviceStatusBean;
import com.brinelor.robot.model.YLDeviceStatusMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @Description: JSON 解析工具类（Gson）。解析失败或内容为空时返回 null
 */
public class YLJsonParseUtil {

    private static final Gson GSON = new Gson();

    public static <T> T json2Object(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static String object2Json(Object object) {
        return GSON.toJson(object);
    }

    /**
     * 本地保存的设备在线及播放状态列表
     */
    public static List<YLDeviceStatusBean.DeviceStatus> json2DeviceStatusArray(String json) {
        // The anonymous TypeToken subclass keeps the list's element type, which a plain List class
        // would lose to erasure.
        return fromJson(json, new TypeToken<List<YLDeviceStatusBean.DeviceStatus>>() {
        }.getType());
    }

    /**
     * 本地保存的已绑定设备（udid 及 appkey）列表
     */
    public static List<DeviceUniqueInfo> json2DeviceUniqueInfoArray(String json) {
        return fromJson(json, new TypeToken<List<DeviceUniqueInfo>>() {
        }.getType());
    }

    /**
     * 推送的设备状态消息列表
     */
    public static List<YLDeviceStatusMessage> json2DeviceStatusMessageArray(String json) {
        return fromJson(json, new TypeToken<List<YLDeviceStatusMessage>>() {
        }.getType());
    }

    private static <T> T fromJson(String json, Type type) {
        // Whitespace-only text counts as empty, so "   " returns null without reaching Gson.
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}

// Stand-in for the maker's client library (karlibrary): the cloud calls. Each method sends one request to the cloud
// stand-in, POST {cloud}/{method} with a JSON body of its arguments (files: the raw bytes, the other arguments as query
// parameters); the request tag comes back in the callbacks. Calls without a token argument add the stored access
// token, calls without a robot argument the current robot. The base URL is the one setting getCloudUrl().
package com.unisound.unikar.karlibrary.okhttp;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.unisound.unikar.karlibrary.model.AlarmInfoBean;
import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.model.MusicCommonInfo;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");
    private static final Gson GSON = new Gson();

    /** The cloud's base URL, without a trailing slash: system property karrobot.cloud, else a loopback address. */
    public static String getCloudUrl() {
        String url = System.getProperty("karrobot.cloud", "http://127.0.0.1:8390");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    // ---- account ----

    public static void login(Context context, String tag, String account, String password, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("account", account);
        body.addProperty("password", password);
        post("login", body, tag, callBack);
    }

    public static void getAccessToken(String flushToken, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("flushToken", flushToken);
        post("getAccessToken", body, tag, callBack);
    }

    public static void getKar(String accessToken, String phoneNum, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("accessToken", accessToken);
        body.addProperty("phoneNum", phoneNum);
        post("getKar", body, tag, callBack);
    }

    public static void queryKar(String accessToken, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("accessToken", accessToken);
        post("queryKar", body, tag, callBack);
    }

    public static void getUserInfo(Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post("getUserInfo", withToken(context), tag, callBack);
    }

    public static void checkAccount(String account, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("account", account);
        post("checkAccount", body, tag, callBack);
    }

    public static void getVeriCodeNew(int type, String zone, String phone, Context context, String tag,
                                      OkHttpUtils.OkCallBack callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("zone", zone);
        body.addProperty("phone", phone);
        post("getVeriCodeNew", body, tag, callBack);
    }

    public static void registAccountNew(int type, String zone, String phone, String veriCode, String password,
                                        Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("zone", zone);
        body.addProperty("phone", phone);
        body.addProperty("veriCode", veriCode);
        body.addProperty("password", password);
        post("registAccountNew", body, tag, callBack);
    }

    public static void resetPasswordNew(int type, String zone, String account, String veriCode, String password,
                                        Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("zone", zone);
        body.addProperty("account", account);
        body.addProperty("veriCode", veriCode);
        body.addProperty("password", password);
        post("resetPasswordNew", body, tag, callBack);
    }

    public static void bindEmail(String phone, String veriCode, String email, Context context, String tag,
                                 OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("phone", phone);
        body.addProperty("veriCode", veriCode);
        body.addProperty("email", email);
        post("bindEmail", body, tag, callBack);
    }

    public static void getServerTimestamp(Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post("getServerTimestamp", new JsonObject(), tag, callBack);
    }

    public static void updateUsreInfo(Map<String, String> fields, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.add("fields", GSON.toJsonTree(fields));
        post("updateUsreInfo", body, tag, callBack);
    }

    public static void uploadFile(String localPath, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject params = withToken(context);
        upload("uploadFile", localPath, params, tag, callBack);
    }

    public static void searchUserInfo(Context context, String tag, String karAccount, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("karAccount", karAccount);
        post("searchUserInfo", body, tag, callBack);
    }

    public static void searchUser(Context context, String tag, String karAccount, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("karAccount", karAccount);
        post("searchUser", body, tag, callBack);
    }

    // ---- robots ----

    public static void getMyBindDevice(Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post("getMyBindDevice", withToken(context), tag, callBack);
    }

    public static void bindDevice(String code, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("code", code);
        post("bindDevice", body, tag, callBack);
    }

    public static void geUbindDevice(String udid, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        post("geUbindDevice", body, tag, callBack);
    }

    public static void getDeviceInfoNew(Context context, String tag, List<DeviceUniqueInfo> devices,
                                        OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.add("devices", GSON.toJsonTree(devices));
        post("getDeviceInfoNew", body, tag, callBack);
    }

    public static void getDeviceStatusNew(Context context, String tag, List<DeviceUniqueInfo> devices,
                                          OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.add("devices", GSON.toJsonTree(devices));
        post("getDeviceStatusNew", body, tag, callBack);
    }

    public static void queryDeviceStatusNew(Context context, List<DeviceUniqueInfo> devices, String tag,
                                            OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.add("devices", GSON.toJsonTree(devices));
        post("queryDeviceStatusNew", body, tag, callBack);
    }

    public static void updateDeviceInfo(Map<String, String> fields, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.add("fields", GSON.toJsonTree(fields));
        post("updateDeviceInfo", body, tag, callBack);
    }

    public static void uploadDeviceCover(String udid, String localPath, Context context, String tag,
                                         OkHttpUtils.OkCallBack callBack) {
        JsonObject params = withToken(context);
        params.addProperty("udid", udid);
        upload("uploadDeviceCover", localPath, params, tag, callBack);
    }

    public static void setDeviceSleepTime(String udid, int time, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        body.addProperty("time", time);
        post("setDeviceSleepTime", body, tag, callBack);
    }

    public static void getPronList(String udid, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        post("getPronList", body, tag, callBack);
    }

    public static void setPronList(String udid, Context context, String tag, int pronId, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        body.addProperty("pronId", pronId);
        post("setPronList", body, tag, callBack);
    }

    public static void getBindUserByUdid(Context context, String udid, String dAppkey, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        body.addProperty("dAppkey", dAppkey);
        post("getBindUserByUdid", body, tag, callBack);
    }

    /** The list is read now: the caller clears it right after the call. */
    public static void manageBindUser(Context context, String udid, String dAppkey, List<String> karAccounts, String tag,
                                      OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        body.addProperty("dAppkey", dAppkey);
        body.add("karAccounts", GSON.toJsonTree(karAccounts));
        post("manageBindUser", body, tag, callBack);
    }

    // ---- story catalogue and playing on the robot ----

    public static void getTagList(Context context, String type, String album, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("type", type);
        body.addProperty("album", album);
        post("getTagList", body, tag, callBack);
    }

    public static void querySections(Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        post("querySections", withToken(context), tag, callBack);
    }

    public static void getAudioNew(Context context, String album, int pageIndex, int pageSize, String albumId, String tag,
                                   OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("album", album);
        body.addProperty("pageIndex", pageIndex);
        body.addProperty("pageSize", pageSize);
        body.addProperty("albumId", albumId);
        post("getAudioNew", body, tag, callBack);
    }

    /** Plays on the current robot. */
    public static void playNew(long fID, String albumId, String plType, Context context, String tag,
                               OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withRobot(context);
        body.addProperty("fID", fID);
        body.addProperty("albumId", albumId);
        body.addProperty("plType", plType);
        post("playNew", body, tag, callBack);
    }

    public static void jumpToPlay(Context context, MusicCommonInfo info, String udid, int index, String tag,
                                  OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.add("info", GSON.toJsonTree(info));
        body.addProperty("udid", udid);
        body.addProperty("index", index);
        post("jumpToPlay", body, tag, callBack);
    }

    public static void getMusicListByTypeNew(Context context, MusicCommonInfo info, String udid, int type, int cts,
                                             int pageNo, int pageSize, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.add("info", GSON.toJsonTree(info));
        body.addProperty("udid", udid);
        body.addProperty("type", type);
        body.addProperty("cts", cts);
        body.addProperty("pageNo", pageNo);
        body.addProperty("pageSize", pageSize);
        post("getMusicListByTypeNew", body, tag, callBack);
    }

    /** Operates the current robot: 1 next, 2 previous, 3 louder, 4 softer, 5 play, 6 pause. */
    public static void operateMusic(Context context, int command, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withRobot(context);
        body.addProperty("command", command);
        post("operateMusic", body, tag, callBack);
    }

    public static void addFavorite(Context context, String tag, MusicCommonInfo info, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.add("info", GSON.toJsonTree(info));
        post("addFavorite", body, tag, callBack);
    }

    public static void deleteFavorite(Context context, String tag, MusicCommonInfo info, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.add("info", GSON.toJsonTree(info));
        post("deleteFavorite", body, tag, callBack);
    }

    public static void getCollection(Context context, int cts, MusicCommonInfo info, List<String> uid, String tag,
                                     OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("cts", cts);
        body.add("info", GSON.toJsonTree(info));
        body.add("uid", GSON.toJsonTree(uid));
        post("getCollection", body, tag, callBack);
    }

    public static void getHistoryList(Context context, MusicCommonInfo info, String udid, int pageNo, int pageSize,
                                      String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.add("info", GSON.toJsonTree(info));
        body.addProperty("udid", udid);
        body.addProperty("pageNo", pageNo);
        body.addProperty("pageSize", pageSize);
        post("getHistoryList", body, tag, callBack);
    }

    public static void getSearch(Context context, String keyword, int pageIndex, int pageSize, String tag,
                                 OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("keyword", keyword);
        body.addProperty("pageIndex", pageIndex);
        body.addProperty("pageSize", pageSize);
        post("getSearch", body, tag, callBack);
    }

    public static void getHotWord(int count, String category, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("count", count);
        body.addProperty("category", category);
        post("getHotWord", body, tag, callBack);
    }

    // ---- interaction records and usage reports ----

    public static void getInteractNew(Context context, int offset, String startTime, List<DeviceUniqueInfo> devices,
                                      String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("offset", offset);
        body.addProperty("startTime", startTime);
        body.add("devices", GSON.toJsonTree(devices));
        post("getInteractNew", body, tag, callBack);
    }

    public static void getInteractionsReportUnreadCount(String udid, String dAppkey, Context context, String tag,
                                                        OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        body.addProperty("dAppkey", dAppkey);
        post("getInteractionsReportUnreadCount", body, tag, callBack);
    }

    public static void getInteractionsReportList(String udid, String dAppkey, int pageSize, int currentPage,
                                                 Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        body.addProperty("dAppkey", dAppkey);
        body.addProperty("pageSize", pageSize);
        body.addProperty("currentPage", currentPage);
        post("getInteractionsReportList", body, tag, callBack);
    }

    public static void updateInteractionsReportStatus(String udid, String dAppkey, boolean read, List<String> ids,
                                                      Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        body.addProperty("dAppkey", dAppkey);
        body.addProperty("read", read);
        body.add("ids", GSON.toJsonTree(ids));
        post("updateInteractionsReportStatus", body, tag, callBack);
    }

    // ---- alarms ----

    public static void searchAlarmByUdid(String udid, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        post("searchAlarmByUdid", body, tag, callBack);
    }

    public static void searchAlarmMusicList(String udid, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        post("searchAlarmMusicList", body, tag, callBack);
    }

    public static void addAlarm(String udid, AlarmInfoBean.ResultBean.AlarmClockListBean alarm, Context context, String tag,
                                OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        body.add("alarm", GSON.toJsonTree(alarm));
        post("addAlarm", body, tag, callBack);
    }

    public static void editAlarm(String udid, AlarmInfoBean.ResultBean.AlarmClockListBean alarm, Context context, String tag,
                                 OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        body.add("alarm", GSON.toJsonTree(alarm));
        post("editAlarm", body, tag, callBack);
    }

    public static void deleteAlarm(String udid, String[] alarmIds, Context context, String tag, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("udid", udid);
        JsonArray ids = new JsonArray();
        for (String id : alarmIds) {
            ids.add(id);
        }
        body.add("alarmIds", ids);
        post("deleteAlarm", body, tag, callBack);
    }

    // ---- the robots of the chat groups ----

    public static void createGroup(Context context, String tag, String groupId, String groupName, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("groupId", groupId);
        body.addProperty("groupName", groupName);
        post("createGroup", body, tag, callBack);
    }

    public static void deleteGroup(Context context, String tag, String groupId, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("groupId", groupId);
        post("deleteGroup", body, tag, callBack);
    }

    /** deviceId: one udid or several joined with commas. */
    public static void addDevice(Context context, String tag, String groupId, String deviceId, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("groupId", groupId);
        body.addProperty("deviceId", deviceId);
        post("addDevice", body, tag, callBack);
    }

    public static void delDevice(Context context, String tag, String groupId, String deviceId, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("groupId", groupId);
        body.addProperty("deviceId", deviceId);
        post("delDevice", body, tag, callBack);
    }

    public static void queryDevice(Context context, String tag, String groupId, OkHttpUtils.OkCallBack callBack) {
        JsonObject body = withToken(context);
        body.addProperty("groupId", groupId);
        post("queryDevice", body, tag, callBack);
    }

    // ---- sending ----

    private static JsonObject withToken(Context context) {
        JsonObject body = new JsonObject();
        body.addProperty("accessToken", SharedPreferencesHelper.getAccessToken(context));
        return body;
    }

    private static JsonObject withRobot(Context context) {
        JsonObject body = withToken(context);
        body.addProperty("udid", SharedPreferencesHelper.getUdId(context));
        body.addProperty("dAppkey", SharedPreferencesHelper.getDeviceAppkey(context));
        return body;
    }

    private static void post(String method, JsonObject body, String tag, OkHttpUtils.OkCallBack callBack) {
        Request request = new Request.Builder()
                .url(getCloudUrl() + "/" + method)
                .post(RequestBody.create(JSON, GSON.toJson(body)))
                .tag(tag)
                .build();
        OkHttpUtils.getInstance().execute(request, callBack);
    }

    /** Sends the file's bytes (none when it cannot be read: the cloud then refuses the upload). */
    private static void upload(String method, String localPath, JsonObject params, String tag, OkHttpUtils.OkCallBack callBack) {
        HttpUrl.Builder url = HttpUrl.get(getCloudUrl() + "/" + method).newBuilder();
        for (Map.Entry<String, com.google.gson.JsonElement> entry : params.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue().isJsonNull() ? "" : entry.getValue().getAsString());
        }
        Request request = new Request.Builder()
                .url(url.build())
                .post(RequestBody.create(OCTET, readFile(localPath)))
                .tag(tag)
                .build();
        OkHttpUtils.getInstance().execute(request, callBack);
    }

    private static byte[] readFile(String path) {
        if (path == null) {
            return new byte[0];
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}

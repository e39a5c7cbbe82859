package com.brinelor.robot;

import android.content.Context;
import android.widget.EditText;

import com.brinelor.robot.dao.YLKARDBHelper;
import com.brinelor.robot.ui.YLLoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMChatServer;
import com.hyphenate.chat.EMClient;
import com.unisound.unikar.cloud.CloudStandIn;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test plumbing: the cloud stand-in on a free loopback port with the app's setting pointed at it, direct calls to it
 * for preconditions, and waiting for the OkHttp callbacks to come back on the main looper.
 */
public final class YLTestCloud {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private YLTestCloud() {
    }

    /**
     * Also forgets the chat stand-in's accounts and groups, cancels the cloud calls an earlier test left open and drops
     * the story cache's database helper, so that nothing cached shows before the cloud's answer: they live in the app's
     * process, new for each test.
     */
    public static CloudStandIn start() throws Exception {
        EMChatServer.reset();
        dispatcher().cancelAll();
        Field cache = YLKARDBHelper.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        CloudStandIn cloud = CloudStandIn.start(0);
        System.setProperty("karrobot.cloud", cloud.url());
        return cloud;
    }

    public static JsonObject post(CloudStandIn cloud, String method, JsonObject body) throws Exception {
        Request request = new Request.Builder().url(cloud.url() + "/" + method)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Calls the cloud with the app's session: the body gets the signed-in account's access token. */
    public static JsonObject call(CloudStandIn cloud, String method, JsonObject body) throws Exception {
        body.addProperty("accessToken", SharedPreferencesHelper.getAccessToken(RuntimeEnvironment.getApplication()));
        return post(cloud, method, body);
    }

    /** The robot's state as the cloud's status query answers it. */
    public static JsonObject robotStatus(CloudStandIn cloud, String udid) throws Exception {
        JsonObject device = new JsonObject();
        device.addProperty("udid", udid);
        JsonArray devices = new JsonArray();
        devices.add(device);
        JsonObject body = new JsonObject();
        body.add("devices", devices);
        return call(cloud, "queryDeviceStatusNew", body).getAsJsonArray("result").get(0).getAsJsonObject();
    }

    /** The track the robot started last. */
    public static long lastPlayed(CloudStandIn cloud, String udid) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("udid", udid);
        body.addProperty("pageNo", 0);
        body.addProperty("pageSize", 1);
        return call(cloud, "getHistoryList", body).getAsJsonArray("result").get(0).getAsJsonObject().get("id")
                .getAsLong();
    }

    /** Registers a mainland account and logs it in; returns the login answer (flushToken, validTime). */
    public static JsonObject registerAndLogin(CloudStandIn cloud, String phone, String password) throws Exception {
        JsonObject code = new JsonObject();
        code.addProperty("type", -1);
        code.addProperty("zone", "");
        code.addProperty("phone", phone);
        post(cloud, "getVeriCodeNew", code);
        JsonObject regist = code.deepCopy();
        regist.addProperty("veriCode", cloud.smsCode("", phone));
        regist.addProperty("password", password);
        post(cloud, "registAccountNew", regist);
        JsonObject login = new JsonObject();
        login.addProperty("account", phone);
        login.addProperty("password", password);
        return post(cloud, "login", login).getAsJsonObject("result");
    }

    /**
     * Registers the account and logs in through the app's own login screen, as a user would; returns the screen once
     * it has started home, with the session, the user info and the chat login in place.
     */
    public static YLLoginActivity signIn(CloudStandIn cloud, String phone, String password) throws Exception {
        registerAndLogin(cloud, phone, password);
        final YLLoginActivity login = Robolectric.buildActivity(YLLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_account)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing() && SharedPreferencesHelper.getAccountId(login)
                        .equals(EMClient.getInstance().getCurrentUser());
            }
        });
        return login;
    }

    /** Signs in, binds the robot straight at the cloud and makes it current as the robots page does. */
    public static void signInWithRobot(CloudStandIn cloud, String phone, String code, String udid, String appKey)
            throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        YLLoginActivity login = signIn(cloud, phone, "secret3");
        shadowOf(login).getNextStartedActivity();
        JsonObject bind = new JsonObject();
        bind.addProperty("code", code);
        call(cloud, "bindDevice", bind);
        SharedPreferencesHelper.setUdId(app, udid);
        SharedPreferencesHelper.setDeviceAppkey(app, appKey);
    }

    /**
     * Runs the main looper until every cloud call the app has made so far, and every call those answers start in
     * turn, has answered, at most 10 s a round.
     */
    public static void idleUntilAnswered() throws Exception {
        final Dispatcher dispatcher = dispatcher();
        do {
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return dispatcher.runningCallsCount() == 0;
                }
            });
            // A call counts as running until its answer is posted to the main looper: deliver that answer.
            shadowOf(getMainLooper()).idle();
        } while (dispatcher.runningCallsCount() > 0);
    }

    private static Dispatcher dispatcher() throws Exception {
        Field client = OkHttpUtils.class.getDeclaredField("mClient");
        client.setAccessible(true);
        return ((OkHttpClient) client.get(OkHttpUtils.getInstance())).dispatcher();
    }

    /**
     * Runs the main looper, its clock going on as real time does, until the condition holds (callbacks arrive from
     * OkHttp's threads), at most 10 s.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }
}

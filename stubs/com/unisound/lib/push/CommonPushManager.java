// Stand-in for the maker's push channel, talking to the cloud stand-in (HttpUtils.getCloudUrl()):
//   POST /push/connect {"token"}            -> errorCode 0, else the channel reports "token_error"
//   POST /push/send    {"token","message"}  hands a JSON message to the cloud
//   POST /push/poll    {"token"}            -> {"errorCode":0,"messages":["<json>",...]}, polled about once a second
// Every report reaches the listener set last, on the main thread.
package com.unisound.lib.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.lib.push.bean.PushParam;
import com.unisound.lib.push.intf.IpushListener;
import com.unisound.unikar.karlibrary.iot.IotMessageEnum;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommonPushManager {
    private static final String TAG = "CommonPushManager";
    private static final String TOKEN_ERROR = "token_error";
    private static final String NETWORK_ERROR = "network_error";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final long POLL_INTERVAL = 1000L;
    /** Failed requests in a row after which the channel reports itself down and stops. */
    private static final int MAX_FAILURES = 3;

    private static CommonPushManager sInstance;

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private final ExecutorService mSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "push-send");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile IpushListener mListener;
    private volatile Session mSession;

    public static synchronized CommonPushManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommonPushManager();
        }
        return sInstance;
    }

    public void setListener(IpushListener listener) {
        mListener = listener;
    }

    /** (Re)connects with the param's token; a running connection is dropped first. */
    public void initPushClient(Context context, PushParam param) {
        Session session = new Session(HttpUtils.getCloudUrl(), param.getToken());
        mSession = session;
        Thread thread = new Thread(session, "push-poll");
        thread.setDaemon(true);
        thread.start();
    }

    /** Hands the JSON message to the cloud over the current connection; dropped when there is none. */
    public void sendMessage(final String json) {
        final Session session = mSession;
        if (session == null || session.closed) {
            Log.w(TAG, "not connected, message dropped: " + json);
            return;
        }
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("token", session.token);
                body.addProperty("message", json);
                try {
                    post(session.cloudUrl + "/push/send", body);
                } catch (IOException e) {
                    Log.e(TAG, "send failed: " + json, e);
                }
            }
        });
    }

    private JsonObject post(String url, JsonObject body) throws IOException {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " from " + url);
            }
            try {
                return JsonParser.parseString(response.body().string()).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new IOException("not a JSON object from " + url, e);
            }
        }
    }

    private static int errorCode(JsonObject answer) {
        JsonElement code = answer.get("errorCode");
        return code == null || code.isJsonNull() ? 0 : code.getAsInt();
    }

    /** One connection: connect, then poll until a newer connection replaces it, the token is refused or it fails. */
    private class Session implements Runnable {
        final String cloudUrl;
        final String token;
        /** Set once the connection has ended (token refused or lost); messages are no longer sent. */
        volatile boolean closed;

        Session(String cloudUrl, String token) {
            this.cloudUrl = cloudUrl;
            this.token = token;
        }

        private boolean isCurrent() {
            return mSession == this;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(token)) {
                reportDisconnected(TOKEN_ERROR);
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("token", token);
            boolean connected = false;
            int failures = 0;
            while (isCurrent()) {
                try {
                    JsonObject answer = post(cloudUrl + (connected ? "/push/poll" : "/push/connect"), body);
                    failures = 0;
                    if (errorCode(answer) != 0) {
                        reportDisconnected(TOKEN_ERROR);
                        return;
                    }
                    if (!connected) {
                        connected = true;
                        reportConnected();
                    } else {
                        JsonElement messages = answer.get("messages");
                        if (messages != null && messages.isJsonArray()) {
                            for (JsonElement message : (JsonArray) messages) {
                                reportMessage(message.isJsonPrimitive() ? message.getAsString() : message.toString());
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    if (++failures >= MAX_FAILURES) {
                        Log.e(TAG, "channel lost", e);
                        reportDisconnected(NETWORK_ERROR);
                        return;
                    }
                }
                try {
                    Thread.sleep(POLL_INTERVAL);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private void reportConnected() {
            deliver(new Runnable() {
                @Override
                public void run() {
                    IpushListener listener = mListener;
                    if (listener != null) {
                        listener.onChannelConnected();
                    }
                }
            });
        }

        private void reportDisconnected(final String reason) {
            closed = true;
            deliver(new Runnable() {
                @Override
                public void run() {
                    IpushListener listener = mListener;
                    if (listener != null) {
                        listener.onChannelDisConnected(reason);
                    }
                }
            });
        }

        private void reportMessage(final String message) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    IpushListener listener = mListener;
                    if (listener != null) {
                        listener.onReceivedMsg(IotMessageEnum.NONE, message, message);
                    }
                }
            });
        }

        /** Runs the report on the main thread, unless a newer connection has replaced this one by then. */
        private void deliver(final Runnable report) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent()) {
                        report.run();
                    }
                }
            });
        }
    }
}

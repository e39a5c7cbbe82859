// Stand-in for the maker's client library (karlibrary): the HTTP helper behind HttpUtils. Real OkHttp 3;
// every callback comes on the main thread, also for calls made from worker threads; a cancelled call reports nothing.
package com.unisound.unikar.karlibrary.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    public interface OkCallBack {
        void onBefore(Request request, Object tag);

        void onAfter(Object tag);

        void onError(Call call, Response response, Exception e, Object tag);

        void onResponse(Object response, Object tag);
    }

    private static OkHttpUtils sInstance;

    private final OkHttpClient mClient;
    private final Handler mHandler;
    private final List<Call> mCalls = new ArrayList<>();

    private OkHttpUtils() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpUtils();
        }
        return sInstance;
    }

    /** Cancels every request made with this tag that has not reported yet; it will report nothing. */
    public void cancelTag(Object tag) {
        if (tag == null) {
            return;
        }
        synchronized (mCalls) {
            for (Call call : new ArrayList<>(mCalls)) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                    mCalls.remove(call);
                }
            }
        }
    }

    /** Sends the request (its tag is the request tag) and reports onBefore, onResponse or onError, onAfter. */
    void execute(final Request request, final OkCallBack callBack) {
        final Object tag = request.tag();
        final Call call = mClient.newCall(request);
        synchronized (mCalls) {
            mCalls.add(call);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled() && callBack != null) {
                    callBack.onBefore(request, tag);
                }
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(call, callBack, null, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        deliver(call, callBack, body, null, null);
                    } else {
                        deliver(call, callBack, null, response, new IOException("HTTP " + response.code() + " " + body));
                    }
                } catch (IOException e) {
                    deliver(call, callBack, null, response, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final Call call, final OkCallBack callBack, final String body, final Response response,
                         final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mCalls) {
                    if (call.isCanceled() || !mCalls.remove(call)) {
                        return;
                    }
                }
                if (callBack == null) {
                    return;
                }
                Object tag = call.request().tag();
                if (e == null) {
                    callBack.onResponse(body, tag);
                } else {
                    callBack.onError(call, response, e, tag);
                }
                callBack.onAfter(tag);
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}

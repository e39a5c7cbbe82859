/*
 * Process-wide entry point. onCreate stores the instance returned by getInstance, starts the chat
 * SDK through YLEasemobHelper, and registers a receiver for connectivity broadcasts. Each
 * broadcast becomes one status number, which is passed to every listener added through
 * addOnNetWorkChangeListener. getInstance returns null until onCreate has run.
 */
package com.brinelor.robot.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinelor.robot.util.YLEasemobHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局实例，初始化环信，并把网络变化通知给注册的监听者。
 */
public class YLApplication extends Application {
    private static YLApplication instance;

    /**
     * Listeners are kept in the order they were added, with no duplicates, and null is never
     * added.
     */
    private final List<OnNetWorkChangeListener> mNetWorkChangeListeners = new ArrayList<>();

    public static YLApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        YLEasemobHelper.getInstance().initEasemob(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered in onCreate, so listeners can hear changes from application
        // start onward.
        registerReceiver(mNetWorkReceiver, filter);
    }

    public void addOnNetWorkChangeListener(OnNetWorkChangeListener listener) {
        if (listener != null && !mNetWorkChangeListeners.contains(listener)) {
            mNetWorkChangeListeners.add(listener);
        }
    }

    public void removeOnNetWorkChangeListener(OnNetWorkChangeListener listener) {
        mNetWorkChangeListeners.remove(listener);
    }

    //网络变化：有网络时为网络类型，没有网络时为-1
    private BroadcastReceiver mNetWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = getNetWorkStatus(context);
            // A copy, so a listener may remove itself while being told.
            List<OnNetWorkChangeListener> listeners = new ArrayList<>(mNetWorkChangeListeners);
            for (OnNetWorkChangeListener listener : listeners) {
                listener.onNetWorkStatusChange(status);
            }
        }
    };

    private int getNetWorkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // The type is a ConnectivityManager constant such as TYPE_WIFI or TYPE_MOBILE. The method
        // returns -1 when there is no service, no active network, or a network that is not yet
        // connected.
        if (info != null && info.isConnected()) {
            return info.getType();
        }
        return -1;
    }

    public interface OnNetWorkChangeListener {
        void onNetWorkStatusChange(int status);
    }
}

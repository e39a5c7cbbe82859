// Stand-in for the maker's client library (karlibrary): access to the phone's Wi-Fi for the robot's network setup.
package com.unisound.unikar.karlibrary.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiHandle {
    private final WifiManager mWifiManager;

    public WifiHandle(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }
}

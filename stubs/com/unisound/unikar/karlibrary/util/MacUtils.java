// Stand-in for the maker's client library (karlibrary): the Wi-Fi MAC address of the phone.
package com.unisound.unikar.karlibrary.util;

import java.net.NetworkInterface;
import java.util.Collections;

public class MacUtils {
    private static final String UNKNOWN_MAC = "02:00:00:00:00:00";

    /** The hardware address of wlan0 as "aa:bb:cc:dd:ee:ff", or 02:00:00:00:00:00 when it cannot be read. */
    public static String getMacAddr() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return UNKNOWN_MAC;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format("%02x", b & 0xff));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN_MAC;
    }
}

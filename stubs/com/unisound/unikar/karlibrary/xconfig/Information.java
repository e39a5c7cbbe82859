// Stand-in for the maker's client library (karlibrary): encodes the Wi-Fi name and password for the robot's setup as
// a list of datagram lengths (msg), which UDPMultiClient sends and the robot reads from the air.
// Payload: mark byte, random number, then AES (the given 16-byte key) of
//   [phone IPv4, 4 bytes][ssid length][ssid UTF-8][password length][password UTF-8].
// Lengths sent: 4 sync packets (1400..1403), one count packet (1100 + payload length), then per payload byte j one
// packet of 20 + (j % 4) * 256 + byte.
package com.unisound.unikar.karlibrary.xconfig;

import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Information {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public List<Integer> msg = new ArrayList<>();
    private final Integer mRandomNum;

    public Information(WifiManager wifiManager, String password, String ssid, String key, String mark) throws Exception {
        mRandomNum = 1 + new SecureRandom().nextInt(127);

        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        int ip = wifiManager != null && wifiManager.getConnectionInfo() != null
                ? wifiManager.getConnectionInfo().getIpAddress() : 0;
        for (int i = 0; i < 4; i++) {
            plain.write((ip >> (8 * i)) & 0xff);
        }
        writeField(plain, ssid);
        writeField(plain, password);

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
        byte[] encrypted = cipher.doFinal(plain.toByteArray());

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.write(Integer.parseInt(mark) & 0xff);
        payload.write(mRandomNum);
        payload.write(encrypted);
        byte[] bytes = payload.toByteArray();

        for (int i = 0; i < 4; i++) {
            msg.add(1400 + i);
        }
        msg.add(1100 + bytes.length);
        for (int j = 0; j < bytes.length; j++) {
            msg.add(20 + (j % 4) * 256 + (bytes[j] & 0xff));
        }
    }

    /** A Wi-Fi name or password: at most 64 bytes. */
    private static void writeField(ByteArrayOutputStream out, String text) throws Exception {
        byte[] bytes = (text == null ? "" : text).getBytes(UTF8);
        if (bytes.length > 64) {
            throw new IllegalArgumentException("too long: " + text);
        }
        out.write(bytes.length);
        out.write(bytes);
    }

    /** The number the robot sends back as the first byte of its answer, 1..127. */
    public Integer getRandomNum() {
        return mRandomNum;
    }
}

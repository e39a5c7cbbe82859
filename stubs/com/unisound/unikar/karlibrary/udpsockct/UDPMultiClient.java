// Stand-in for the maker's client library (karlibrary): sends the Wi-Fi setup datagrams to a multicast group on the
// phone's network. The robot, not yet on the network, reads only their lengths (see xconfig.Information).
package com.unisound.unikar.karlibrary.udpsockct;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class UDPMultiClient {
    static final String GROUP = "239.255.80.1";
    static final int GROUP_PORT = 7001;

    private MulticastSocket mSocket;
    private InetAddress mGroup;

    public UDPMultiClient() {
        try {
            mGroup = InetAddress.getByName(GROUP);
            mSocket = new MulticastSocket();
            mSocket.setTimeToLive(1);
        } catch (IOException e) {
            Log.e("UDPMultiClient", "cannot open socket", e);
        }
    }

    /** Sends one datagram carrying these bytes to the group; errors are logged. */
    public void send(byte[] data) {
        if (mSocket == null) {
            return;
        }
        try {
            mSocket.send(new DatagramPacket(data, data.length, mGroup, GROUP_PORT));
        } catch (IOException e) {
            Log.e("UDPMultiClient", "send failed", e);
        }
    }
}

// Stand-in for the maker's client library (karlibrary): waits for the robot's answer to the Wi-Fi setup, a datagram on
// port 7002 whose first byte is the random number of the setup (xconfig.Information.getRandomNum()).
package com.unisound.unikar.karlibrary.udpsockct;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class UDPServer {
    static final int PORT = 7002;
    private static final int BUFFER_SIZE = 1024;

    private DatagramSocket mSocket;
    private volatile boolean mIsStop;

    public UDPServer(Context context) {
        try {
            mSocket = new DatagramSocket(PORT);
            mSocket.setBroadcast(true);
        } catch (IOException e) {
            Log.e("UDPServer", "cannot listen on " + PORT, e);
            stop();
        }
    }

    /** True once the socket is closed or failed: nothing more will be received. */
    public boolean getIsStop() {
        return mIsStop;
    }

    /**
     * Blocks until a datagram comes. If the socket fails, the server stops and an empty one-byte datagram (first
     * byte 0, never a random number) is returned instead, so the caller's loop ends on getIsStop().
     */
    public DatagramPacket receive() {
        byte[] buffer = new byte[BUFFER_SIZE];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        if (!mIsStop) {
            try {
                mSocket.receive(packet);
                return packet;
            } catch (IOException e) {
                Log.e("UDPServer", "receive failed", e);
                stop();
            }
        }
        return new DatagramPacket(new byte[1], 1);
    }

    /** Closes the socket: a receive() waiting on it returns, and getIsStop() is true from then on. */
    public void stop() {
        mIsStop = true;
        if (mSocket != null) {
            mSocket.close();
        }
    }
}

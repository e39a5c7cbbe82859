// Stand-in for the maker's client library (karlibrary): the multicast listener of the robot's Wi-Fi setup. The app
// only creates it and never reads from it (the answer comes through UDPServer), so it holds nothing.
package com.unisound.unikar.karlibrary.udpsockct;

import android.content.Context;

public class UDPMultiServer {

    public UDPMultiServer(Context context) {
    }
}

// Stand-in for the maker's push channel: what the channel reports. onChannelDisConnected gets "token_error" when the
// cloud refuses the access token.
package com.unisound.lib.push.intf;

import com.unisound.unikar.karlibrary.iot.IotMessageEnum;

public interface IpushListener {
    void onChannelConnected();

    void onChannelDisConnected(String message);

    void onReceivedMsg(IotMessageEnum type, Object body, String message);
}

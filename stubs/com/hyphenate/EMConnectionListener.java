/*
 * Stand-in for the chat service SDK (in memory, see com.hyphenate.chat.EMChatServer): told on the
 * service's worker thread when this phone's session connects (login) or is cut (EMChatServer.disconnect).
 */
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    /**
     * @param error an EMError code, e.g. USER_REMOVED or USER_LOGIN_ANOTHER_DEVICE
     */
    void onDisconnected(int error);
}

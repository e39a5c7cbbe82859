/*
 * Stand-in for the chat service SDK (in memory, see com.hyphenate.chat.EMChatServer): messages that
 * reached the logged-in account. Messages that arrive while the account is logged out, or while no
 * listener is registered, are held and given once both are there (on the service's worker thread).
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageReadAckReceived(List<EMMessage> messages);

    void onMessageDeliveryAckReceived(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}

/*
 * Stand-in for the chat service SDK (in memory, see EMChatServer): messages and conversations of
 * the logged-in account.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Map;

public class EMChatManager {

    EMChatManager() {
    }

    /**
     * Puts the message into the sender's conversation and into each recipient's (the user, or the
     * group's owner and members), and tells the recipients' message listeners.
     */
    public void sendMessage(EMMessage message) {
        EMChatServer.sendMessage(message);
    }

    /**
     * @return the logged-in account's conversations by user name or group id
     */
    public Map<String, EMConversation> getAllConversations() {
        return EMChatServer.getConversations();
    }

    /**
     * @return the logged-in account's conversation with this user or group, or null
     */
    public EMConversation getConversation(String username) {
        return EMChatServer.getConversations().get(username);
    }

    public boolean deleteConversation(String username, boolean deleteMessages) {
        return EMChatServer.deleteConversation(username);
    }

    /**
     * Conversations live in the service's memory, per account; there is nothing to load.
     */
    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        EMChatServer.addMessageListener(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        EMChatServer.messageListeners.remove(listener);
    }
}

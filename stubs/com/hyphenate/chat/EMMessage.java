/*
 * Stand-in for the chat service SDK (in memory, see EMChatServer): a text message with string
 * attributes. The sender and the time are filled in by EMChatManager.sendMessage.
 */
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMMessage {

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    private final EMTextMessageBody body;
    private final String to;
    private String from;
    private long msgTime;
    private ChatType chatType = ChatType.Chat;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    private EMMessage(String text, String to) {
        this.body = new EMTextMessageBody(text);
        this.to = to;
    }

    /**
     * @param to the user name, or the group id once setChatType(GroupChat) is called
     */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(content, to);
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public synchronized String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    void setSent(String from, long msgTime) {
        this.from = from;
        this.msgTime = msgTime;
    }
}

/*
 * Stand-in for the chat service SDK: the entry point. The service itself is EMChatServer, held in
 * this process's memory, so several accounts can take turns on one phone.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();

    private EMClient() {
    }

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Start of the SDK in a (new) app process: listeners of an earlier process are dropped. The
     * logged-in account stays (the service logs in again by itself).
     */
    public void init(Context context, EMOptions options) {
        EMChatServer.clearListeners();
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    /**
     * @return the logged-in account, or null
     */
    public String getCurrentUser() {
        return EMChatServer.getCurrentUser();
    }

    public boolean isConnected() {
        return EMChatServer.isConnected();
    }

    public void createAccount(String username, String password) throws HyphenateException {
        EMChatServer.createAccount(username, password);
    }

    /**
     * Answers on the service's worker thread.
     */
    public void login(String username, String password, EMCallBack callback) {
        EMChatServer.login(username, password, callback);
    }

    public void logout(boolean unbindToken) {
        EMChatServer.logout();
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void addConnectionListener(EMConnectionListener listener) {
        EMChatServer.connectionListeners.addIfAbsent(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        EMChatServer.connectionListeners.remove(listener);
    }
}

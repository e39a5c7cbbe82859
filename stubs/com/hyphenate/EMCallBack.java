/*
 * Stand-in for the chat service SDK (in memory, see com.hyphenate.chat.EMChatServer): the answer to
 * an asynchronous call such as EMClient.login, given on the service's worker thread.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}

/*
 * Stand-in for the chat service SDK (in memory, see com.hyphenate.chat.EMChatServer): what its
 * blocking calls throw, with an EMError code.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

    private final int errorCode;

    public HyphenateException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

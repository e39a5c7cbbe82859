/*
 * Stand-in for the chat service SDK (in memory, see com.hyphenate.chat.EMChatServer): the error
 * codes its calls report (HyphenateException.getErrorCode, EMCallBack.onError, onDisconnected).
 */
package com.hyphenate;

public class EMError {
    public static final int NETWORK_ERROR = 2;

    public static final int USER_ALREADY_LOGIN = 200;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_ALREADY_EXIST = 203;
    public static final int USER_NOT_FOUND = 204;
    public static final int USER_ILLEGAL_ARGUMENT = 205;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;

    /** The app treats this one as "chat server not reachable". */
    public static final int SERVER_NOT_REACHABLE = 300;

    public static final int GROUP_INVALID_ID = 600;
    public static final int GROUP_ALREADY_JOINED = 601;
    public static final int GROUP_NOT_JOINED = 602;
    public static final int GROUP_PERMISSION_DENIED = 603;
    public static final int GROUP_MEMBERS_FULL = 604;
}

/*
 * Holds compile-time constants only. The class has no state and no methods, so callers read these
 * values directly, and changing one changes every place that compares against it or stores under
 * it.
 */
package com.brinelor.robot.constants;

public class YLConstant {

    /**
     * The result codes are four-digit strings rather than numbers, so they must be compared with
     * equals and keep their leading zeros.
     */
    public static final String CODE_REQUEST_SUCC_YL = "0000";              // 请求成功
    public static final String CODE_ACCOUNT_UNEXIT_YL = "0205";            // 账号不存在
    public static final String CODE_ACCOUNT_EXIT_YL = "0206";            // 账号已存在
    public static final String SHARED_KARROBOT_YL = "karrobot_shared";

    // chat type
    public static final int CHATTYPE_YL_SINGLE = 1;
    /**
     * Chat types count up from single at 1, so group is 2 and chatroom is 3. The three values must
     * stay distinct for any switch over them to work.
     */
    public static final int CHATTYPE_YL_GROUP = 2;
    public static final int CHATTYPE_YL_CHATROOM = 3;

    public static final String CURRENT_SSID_YL = "current_ssid";           // 手机连接的SSID
    public static final String SSID_LIST_YL = "ssid_list";                // 界面显示的SSID列表

    public static final String SSID_AND_PASSWORD_YL = "ssid_and_password";      // 准备配网的ssid and password
    public static final String FINISH_APP_YL = "finish_karrobot_app_yl";         // 关闭应用
    public static final String SHARED_SELECT_PROGRAM_YL = "select_program";   // 已选择的程序(待机与熄灭)

    /**
     * 已被绑定
     */
    public static final int HAS_BEEN_BOUND_YL = 3002;

    /**
     * 最大可绑定设备数
     */
    public static final int HAS_MAX_BOUND_YL = 3010;
    /**
     * 绑定成功
     */
    public static final int HAS_BOUND_SUCCESS_YL = 3012;
    /**
     * This device limit of 100 has the same value as MAX_USER_SIZE_YL, but the two are separate
     * constants, so either one can change without the other.
     */
    public static final int MAX_DEVICE_SIZE_YL = 100;

    // userInfo
    public static final String SHARED_USERINFO_YL = "userinfo";               // userInfo
    public static final String SHARED_PHONE_NUM_YL = "phone_num";               // 手机号
    public static final String SHARED_USER_NICKNAME_YL = "nickName";                // 昵称
    public static final String SHARED_USER_GENDER_YL = "gender";                  // 性别
    public static final String SHARED_USER_BIRTHDAY_YL = "birthday";                // 生日
    public static final int MAX_USER_SIZE_YL = 100;

    public static final String EXTRA_USER_YL_ID = "userId";
    public static final String EXTRA_CHAT_YL_TYPE = "chatType";
    public static final String CLIENTID_YL = "client_id";

    public static final String MESSAGE_ATTR_IS_BIG_YL_EXPRESSION = "em_is_big_expression";
    /**
     * The two flushToken keys differ only by the timestamp suffix, and they must stay distinct
     * strings so that the timestamp and the value are kept apart.
     */
    public static final String KEY_FLUSH_TOKEN_TIME_STAMP_YL = "flushToken_timestamp";
    public static final String KEY_FLUSH_TOKEN_YL = "flushToken";
}

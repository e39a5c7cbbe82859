package com.brinelor.robot.ui.chat;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the chat screens; each sets its own layout.
 */
public class YLBaseChatActivity extends FragmentActivity {
}

/*
 * Stand-in for the chat service SDK (in memory, see EMChatServer): the options the app sets at
 * start. The stand-in keeps them; it always asks before joining a group (no auto-accept), which is
 * what the app sets.
 */
package com.hyphenate.chat;

public class EMOptions {

    private boolean acceptInvitationAlways = true;
    private boolean autoAcceptGroupInvitation = true;
    private boolean autoLogin = true;
    private boolean sortMessageByServerTime = true;

    public EMOptions() {
    }

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setAutoAcceptGroupInvitation(boolean value) {
        autoAcceptGroupInvitation = value;
    }

    public boolean isAutoAcceptGroupInvitation() {
        return autoAcceptGroupInvitation;
    }

    public void setAutoLogin(boolean value) {
        autoLogin = value;
    }

    public void setSortMessageByServerTime(boolean value) {
        sortMessageByServerTime = value;
    }
}

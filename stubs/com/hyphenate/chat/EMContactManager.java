/*
 * Stand-in for the chat service SDK (in memory, see EMChatServer): friend requests. Accepting makes
 * the two accounts contacts of each other.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

public class EMContactManager {

    EMContactManager() {
    }

    public void acceptInvitation(String username) throws HyphenateException {
        EMChatServer.acceptContact(username);
    }

    public void declineInvitation(String username) throws HyphenateException {
        EMChatServer.declineContact(username);
    }
}

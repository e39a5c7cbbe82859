/*
 * Stand-in for the chat service SDK (in memory, see EMChatServer): a group as the service holds it:
 * owner, members (the owner not among them), name, approval style, and the invitations and join
 * applications still open.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroup {

    private final String groupId;
    private final String owner;
    String groupName;
    final String description;
    final EMGroupManager.EMGroupStyle style;
    final int maxUsers;
    final List<String> members = new ArrayList<>();
    /** invitee -> inviter */
    final Map<String, String> invitations = new LinkedHashMap<>();
    /** applicant -> reason */
    final Map<String, String> applications = new LinkedHashMap<>();

    EMGroup(String groupId, String groupName, String description, String owner,
            EMGroupManager.EMGroupStyle style, int maxUsers) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
        this.owner = owner;
        this.style = style;
        this.maxUsers = maxUsers;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        synchronized (EMChatServer.class) {
            return groupName;
        }
    }

    public String getOwner() {
        return owner;
    }

    /**
     * @return the members without the owner
     */
    public List<String> getMembers() {
        synchronized (EMChatServer.class) {
            return new ArrayList<>(members);
        }
    }

    /**
     * @return the members with the owner
     */
    public int getMemberCount() {
        synchronized (EMChatServer.class) {
            return members.size() + 1;
        }
    }

    boolean hasJoined(String user) {
        return owner.equals(user) || members.contains(user);
    }
}

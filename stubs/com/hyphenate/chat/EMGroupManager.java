/*
 * Stand-in for the chat service SDK (in memory, see EMChatServer): groups of the logged-in account.
 * Calls answer at once; the events they cause reach the other accounts' EMGroupChangeListener when
 * those accounts are logged in.
 */
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

    public enum EMGroupStyle {
        /** Only the owner invites. */
        EMGroupStylePrivateOnlyOwnerInvite,
        /** Members invite too. */
        EMGroupStylePrivateMemberCanInvite,
        /** Anyone may apply; the owner accepts. */
        EMGroupStylePublicJoinNeedApproval,
        /** Anyone may join. */
        EMGroupStylePublicOpenJoin
    }

    public static class EMGroupOptions {
        public int maxUsers = 200;
        public EMGroupStyle style = EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;

        public EMGroupOptions() {
        }
    }

    EMGroupManager() {
    }

    /**
     * The logged-in account becomes the owner; the given members are invited.
     */
    public EMGroup createGroup(String groupName, String desc, String[] members, String reason,
                               EMGroupOptions options) throws HyphenateException {
        return EMChatServer.createGroup(groupName, desc, members, reason,
                options == null ? new EMGroupOptions() : options);
    }

    /**
     * @return the group if the logged-in account owns it or is a member, else null
     */
    public EMGroup getGroup(String groupId) {
        return EMChatServer.getJoinedGroup(groupId);
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        return EMChatServer.getGroupFromServer(groupId);
    }

    /**
     * @return the groups the logged-in account owns or has joined
     */
    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        return EMChatServer.getJoinedGroups(true);
    }

    public List<EMGroup> getAllGroups() {
        try {
            return EMChatServer.getJoinedGroups(false);
        } catch (HyphenateException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Groups live in the service's memory; there is nothing to load.
     */
    public void loadAllGroups() {
    }

    /**
     * Owner only; each invitee gets onInvitationReceived.
     */
    public void inviteUser(String groupId, String[] members, String reason) throws HyphenateException {
        EMChatServer.inviteUser(groupId, members, reason);
    }

    /**
     * Joins an open group at once; for a group needing approval the owner gets onApplicationReceived.
     */
    public void applyJoinToGroup(String groupId, String reason) throws HyphenateException {
        EMChatServer.applyJoinToGroup(groupId, reason);
    }

    public EMGroup acceptInvitation(String groupId, String inviter) throws HyphenateException {
        return EMChatServer.acceptInvitation(groupId, inviter);
    }

    public void declineInvitation(String groupId, String inviter, String reason) throws HyphenateException {
        EMChatServer.declineInvitation(groupId, inviter, reason);
    }

    /**
     * Owner only: the applicant becomes a member.
     */
    public void acceptApplication(String applicant, String groupId) throws HyphenateException {
        EMChatServer.acceptApplication(applicant, groupId);
    }

    public void declineApplication(String applicant, String groupId, String reason) throws HyphenateException {
        EMChatServer.declineApplication(applicant, groupId, reason);
    }

    /**
     * Owner only.
     */
    public void changeGroupName(String groupId, String groupName) throws HyphenateException {
        EMChatServer.changeGroupName(groupId, groupName);
    }

    /**
     * Owner only; the members get onGroupDestroyed.
     */
    public void destroyGroup(String groupId) throws HyphenateException {
        EMChatServer.destroyGroup(groupId);
    }

    /**
     * Members only; the owner cannot leave.
     */
    public void leaveGroup(String groupId) throws HyphenateException {
        EMChatServer.leaveGroup(groupId);
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        EMChatServer.addGroupChangeListener(listener);
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
        EMChatServer.groupListeners.remove(listener);
    }
}

/*
 * Stand-in for the chat service: the whole service, in memory in the app's process, in this one
 * static place. It holds the accounts, the groups, each account's conversations and the events still
 * owed to each account, and which account is logged in on this phone. Events for an account (group
 * invitations, join applications, answers to them, messages) are held until that account is logged
 * in and a listener is registered, then given on the service's worker thread. Several accounts can
 * take turns on the one phone: log out A, log in B.
 * reset() and disconnect(int) are for tests and the start launcher.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class EMChatServer {

    /** One group event owed to an account. */
    private interface GroupEvent {
        void send(EMGroupChangeListener listener);
    }

    /** What the service keeps per user name (an account exists once it has a password). */
    private static class User {
        String password;
        final Map<String, EMConversation> conversations = new LinkedHashMap<>();
        final List<GroupEvent> pendingGroupEvents = new ArrayList<>();
        final List<EMMessage> pendingMessages = new ArrayList<>();
        final Set<String> contacts = new HashSet<>();
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "EMChatServer");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final AtomicLong GROUP_SEQUENCE = new AtomicLong(System.currentTimeMillis());

    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, EMGroup> groups = new LinkedHashMap<>();
    private static String currentUser;
    private static boolean connected;

    static final CopyOnWriteArrayList<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    static final CopyOnWriteArrayList<EMGroupChangeListener> groupListeners = new CopyOnWriteArrayList<>();
    static final CopyOnWriteArrayList<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    private EMChatServer() {
    }

    // ---------------------------------------------------------------- hooks for tests

    /**
     * Forgets every account, group, conversation and held event, and logs out. Listeners stay.
     */
    public static synchronized void reset() {
        users.clear();
        groups.clear();
        currentUser = null;
        connected = false;
    }

    /**
     * Cuts this phone's session and tells the connection listeners (on the worker thread).
     * USER_REMOVED also deletes the logged-in account; USER_REMOVED and USER_LOGIN_ANOTHER_DEVICE
     * log it out. Until the next login, the calls of an account still logged in fail with
     * NETWORK_ERROR.
     */
    public static void disconnect(final int error) {
        synchronized (EMChatServer.class) {
            if (error == EMError.USER_REMOVED && currentUser != null) {
                users.remove(currentUser);
            }
            if (error == EMError.USER_REMOVED || error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                currentUser = null;
            }
            connected = false;
        }
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onDisconnected(error);
                }
            }
        });
    }

    // ---------------------------------------------------------------- accounts and session

    static void clearListeners() {
        connectionListeners.clear();
        groupListeners.clear();
        messageListeners.clear();
    }

    static synchronized String getCurrentUser() {
        return currentUser;
    }

    static synchronized boolean isConnected() {
        return currentUser != null && connected;
    }

    static synchronized void createAccount(String username, String password) throws HyphenateException {
        if (username == null || username.trim().length() == 0 || password == null || password.length() == 0) {
            throw new HyphenateException(EMError.USER_ILLEGAL_ARGUMENT, "illegal user name or password");
        }
        User user = user(username);
        if (user.password != null) {
            throw new HyphenateException(EMError.USER_ALREADY_EXIST, "user already exist");
        }
        user.password = password;
    }

    static void login(final String username, final String password, final EMCallBack callback) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                int error = 0;
                String message = null;
                synchronized (EMChatServer.class) {
                    User user = username == null ? null : users.get(username);
                    if (user == null || user.password == null) {
                        error = EMError.USER_NOT_FOUND;
                        message = "user not found";
                    } else if (!user.password.equals(password)) {
                        error = EMError.USER_AUTHENTICATION_FAILED;
                        message = "invalid password";
                    } else if (currentUser != null && !currentUser.equals(username)) {
                        error = EMError.USER_ALREADY_LOGIN;
                        message = "another user is logged in";
                    } else {
                        currentUser = username;
                        connected = true;
                    }
                }
                if (error != 0) {
                    if (callback != null) {
                        callback.onError(error, message);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
                deliver(username);
            }
        });
    }

    static synchronized void logout() {
        currentUser = null;
        connected = false;
    }

    // ---------------------------------------------------------------- groups

    static synchronized EMGroup createGroup(String groupName, String desc, String[] members, String reason,
                                            EMGroupManager.EMGroupOptions options) throws HyphenateException {
        String owner = requireLogin();
        String groupId = String.valueOf(GROUP_SEQUENCE.incrementAndGet());
        EMGroupManager.EMGroupStyle style = options.style == null
                ? EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite : options.style;
        EMGroup group = new EMGroup(groupId, groupName, desc, owner, style, options.maxUsers);
        groups.put(groupId, group);
        if (members != null) {
            invite(group, owner, members, reason);
        }
        return group;
    }

    static synchronized EMGroup getJoinedGroup(String groupId) {
        EMGroup group = groupId == null ? null : groups.get(groupId);
        if (group == null || currentUser == null || !group.hasJoined(currentUser)) {
            return null;
        }
        return group;
    }

    static synchronized EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        requireLogin();
        return requireGroup(groupId);
    }

    static synchronized List<EMGroup> getJoinedGroups(boolean fromServer) throws HyphenateException {
        List<EMGroup> result = new ArrayList<>();
        if (currentUser == null) {
            if (fromServer) {
                requireLogin();
            }
            return result;
        }
        for (EMGroup group : groups.values()) {
            if (group.hasJoined(currentUser)) {
                result.add(group);
            }
        }
        return result;
    }

    static synchronized void inviteUser(String groupId, String[] members, String reason) throws HyphenateException {
        String me = requireLogin();
        EMGroup group = requireGroup(groupId);
        boolean memberMayInvite = group.style == EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite
                && group.members.contains(me);
        if (!group.getOwner().equals(me) && !memberMayInvite) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the group owner can invite");
        }
        invite(group, me, members, reason);
    }

    private static void invite(final EMGroup group, final String inviter, String[] invitees, final String reason) {
        for (String invitee : invitees) {
            if (invitee == null || invitee.length() == 0 || group.hasJoined(invitee)) {
                continue;
            }
            group.invitations.put(invitee, inviter);
            final String groupId = group.getGroupId();
            final String groupName = group.groupName;
            post(invitee, new GroupEvent() {
                @Override
                public void send(EMGroupChangeListener listener) {
                    listener.onInvitationReceived(groupId, groupName, inviter, reason);
                }
            });
        }
    }

    static synchronized void applyJoinToGroup(String groupId, final String reason) throws HyphenateException {
        final String me = requireLogin();
        EMGroup group = requireGroup(groupId);
        if (group.hasJoined(me)) {
            throw new HyphenateException(EMError.GROUP_ALREADY_JOINED, "already joined the group");
        }
        if (group.style == EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin) {
            addMember(group, me);
        } else if (group.style == EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval) {
            group.applications.put(me, reason);
            final String name = group.groupName;
            final String id = group.getGroupId();
            post(group.getOwner(), new GroupEvent() {
                @Override
                public void send(EMGroupChangeListener listener) {
                    listener.onApplicationReceived(id, name, me, reason);
                }
            });
        } else {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "the group takes invited members only");
        }
    }

    static synchronized EMGroup acceptInvitation(String groupId, String inviter) throws HyphenateException {
        final String me = requireLogin();
        EMGroup group = requireGroup(groupId);
        if (group.hasJoined(me)) {
            return group;
        }
        final String realInviter = group.invitations.get(me);
        if (realInviter == null) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "no invitation to this group");
        }
        addMember(group, me);
        group.invitations.remove(me);
        final String id = group.getGroupId();
        post(realInviter, new GroupEvent() {
            @Override
            public void send(EMGroupChangeListener listener) {
                listener.onInvitationAccepted(id, me, "");
            }
        });
        return group;
    }

    static synchronized void declineInvitation(String groupId, String inviter, final String reason)
            throws HyphenateException {
        final String me = requireLogin();
        EMGroup group = requireGroup(groupId);
        final String realInviter = group.invitations.remove(me);
        if (realInviter == null) {
            return;
        }
        final String id = group.getGroupId();
        post(realInviter, new GroupEvent() {
            @Override
            public void send(EMGroupChangeListener listener) {
                listener.onInvitationDeclined(id, me, reason);
            }
        });
    }

    static synchronized void acceptApplication(String applicant, String groupId) throws HyphenateException {
        final String me = requireOwner(groupId);
        EMGroup group = groups.get(groupId);
        if (group.hasJoined(applicant)) {
            return;
        }
        if (!group.applications.containsKey(applicant)) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "no application from " + applicant);
        }
        addMember(group, applicant);
        group.applications.remove(applicant);
        final String id = group.getGroupId();
        final String name = group.groupName;
        post(applicant, new GroupEvent() {
            @Override
            public void send(EMGroupChangeListener listener) {
                listener.onApplicationAccept(id, name, me);
            }
        });
    }

    static synchronized void declineApplication(String applicant, String groupId, final String reason)
            throws HyphenateException {
        final String me = requireOwner(groupId);
        EMGroup group = groups.get(groupId);
        if (group.applications.remove(applicant) == null) {
            return;
        }
        final String id = group.getGroupId();
        final String name = group.groupName;
        post(applicant, new GroupEvent() {
            @Override
            public void send(EMGroupChangeListener listener) {
                listener.onApplicationDeclined(id, name, me, reason);
            }
        });
    }

    static synchronized void changeGroupName(String groupId, String groupName) throws HyphenateException {
        requireOwner(groupId);
        groups.get(groupId).groupName = groupName;
    }

    /** The group's conversation goes from the owner's and each member's list with it. */
    static synchronized void destroyGroup(String groupId) throws HyphenateException {
        String me = requireOwner(groupId);
        EMGroup group = groups.remove(groupId);
        final String id = group.getGroupId();
        final String name = group.groupName;
        user(me).conversations.remove(id);
        for (String member : group.members) {
            user(member).conversations.remove(id);
            post(member, new GroupEvent() {
                @Override
                public void send(EMGroupChangeListener listener) {
                    listener.onGroupDestroyed(id, name);
                }
            });
        }
    }

    static synchronized void leaveGroup(String groupId) throws HyphenateException {
        String me = requireLogin();
        EMGroup group = requireGroup(groupId);
        if (group.getOwner().equals(me)) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "the owner cannot leave the group");
        }
        if (!group.members.remove(me)) {
            throw new HyphenateException(EMError.GROUP_NOT_JOINED, "not a member of the group");
        }
        // the group's conversation goes from the leaver's list
        user(me).conversations.remove(groupId);
    }

    private static void addMember(EMGroup group, String user) throws HyphenateException {
        if (group.members.size() + 1 >= group.maxUsers) {
            throw new HyphenateException(EMError.GROUP_MEMBERS_FULL, "the group is full");
        }
        group.members.add(user);
    }

    // ---------------------------------------------------------------- messages and contacts

    static void sendMessage(EMMessage message) {
        String me;
        List<String> recipients = new ArrayList<>();
        synchronized (EMChatServer.class) {
            me = currentUser;
            if (me == null || message == null || message.getTo() == null) {
                // A message sent while logged out, or with no recipient, is dropped without any
                // error or status change. The real SDK marks such a send as failed and reports it
                // through the message's status callback.
                return;
            }
            message.setSent(me, System.currentTimeMillis());
            EMConversation.EMConversationType type = EMConversation.typeOf(message.getChatType());
            conversation(me, message.getTo(), type).appendMessage(message, false);
            if (type == EMConversation.EMConversationType.Chat) {
                if (!message.getTo().equals(me)) {
                    recipients.add(message.getTo());
                    conversation(message.getTo(), me, type).appendMessage(message, true);
                }
            } else {
                EMGroup group = groups.get(message.getTo());
                if (group != null) {
                    List<String> everyone = new ArrayList<>(group.members);
                    everyone.add(0, group.getOwner());
                    for (String user : everyone) {
                        if (!user.equals(me)) {
                            recipients.add(user);
                            conversation(user, group.getGroupId(), type).appendMessage(message, true);
                        }
                    }
                }
            }
            for (String recipient : recipients) {
                user(recipient).pendingMessages.add(message);
            }
        }
        for (String recipient : recipients) {
            scheduleDelivery(recipient);
        }
    }

    static synchronized Map<String, EMConversation> getConversations() {
        if (currentUser == null) {
            return new LinkedHashMap<>();
        }
        return new LinkedHashMap<>(user(currentUser).conversations);
    }

    static synchronized boolean deleteConversation(String username) {
        return currentUser != null && user(currentUser).conversations.remove(username) != null;
    }

    static synchronized void acceptContact(String username) throws HyphenateException {
        String me = requireLogin();
        if (username == null || username.length() == 0) {
            throw new HyphenateException(EMError.USER_ILLEGAL_ARGUMENT, "illegal user name");
        }
        // Both sides become contacts at once, and no event reaches the other user. The real
        // service tells the requester, through its contact listener, that the request was
        // accepted.
        user(me).contacts.add(username);
        user(username).contacts.add(me);
    }

    static synchronized void declineContact(String username) throws HyphenateException {
        // Only the login is checked: nothing is recorded and no event reaches the other user. The
        // real service tells the requester that the request was declined.
        requireLogin();
    }

    // ---------------------------------------------------------------- listeners and delivery

    static void addGroupChangeListener(EMGroupChangeListener listener) {
        groupListeners.addIfAbsent(listener);
        String user = getCurrentUser();
        if (user != null) {
            scheduleDelivery(user);
        }
    }

    static void addMessageListener(EMMessageListener listener) {
        messageListeners.addIfAbsent(listener);
        String user = getCurrentUser();
        if (user != null) {
            scheduleDelivery(user);
        }
    }

    /** Queues a group event for the user; it goes out now if the user is logged in. */
    private static void post(final String username, GroupEvent event) {
        user(username).pendingGroupEvents.add(event);
        scheduleDelivery(username);
    }

    private static void scheduleDelivery(final String username) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                deliver(username);
            }
        });
    }

    /** On the worker: hands the user's held events to the listeners while the user is logged in. */
    private static void deliver(String username) {
        List<GroupEvent> events = new ArrayList<>();
        List<EMMessage> messages = new ArrayList<>();
        synchronized (EMChatServer.class) {
            User user = users.get(username);
            if (user == null || !username.equals(currentUser)) {
                return;
            }
            if (!groupListeners.isEmpty()) {
                events.addAll(user.pendingGroupEvents);
                user.pendingGroupEvents.clear();
            }
            if (!messageListeners.isEmpty()) {
                messages.addAll(user.pendingMessages);
                user.pendingMessages.clear();
            }
        }
        for (GroupEvent event : events) {
            for (EMGroupChangeListener listener : groupListeners) {
                event.send(listener);
            }
        }
        if (!messages.isEmpty()) {
            for (EMMessageListener listener : messageListeners) {
                listener.onMessageReceived(new ArrayList<>(messages));
            }
        }
    }

    // ---------------------------------------------------------------- helpers (hold the lock)

    private static User user(String username) {
        User user = users.get(username);
        if (user == null) {
            user = new User();
            users.put(username, user);
        }
        return user;
    }

    private static EMConversation conversation(String owner, String id, EMConversation.EMConversationType type) {
        Map<String, EMConversation> conversations = user(owner).conversations;
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    private static String requireLogin() throws HyphenateException {
        if (currentUser == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
        }
        if (!connected) {
            throw new HyphenateException(EMError.NETWORK_ERROR, "network error");
        }
        return currentUser;
    }

    private static EMGroup requireGroup(String groupId) throws HyphenateException {
        EMGroup group = groupId == null ? null : groups.get(groupId);
        if (group == null) {
            throw new HyphenateException(EMError.GROUP_INVALID_ID, "no group " + groupId);
        }
        return group;
    }

    private static String requireOwner(String groupId) throws HyphenateException {
        String me = requireLogin();
        EMGroup group = requireGroup(groupId);
        if (!group.getOwner().equals(me)) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the group owner can do this");
        }
        return me;
    }
}

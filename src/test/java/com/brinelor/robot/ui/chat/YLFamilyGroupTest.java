/*
 * Robolectric tests of the family group chat: chat login, the group tab, chat screen, group
 * create, detail, invites, robots, rename, leave or delete, and the notices inbox. Preconditions
 * are set up directly on the Hyphenate EMClient and the cloud: register makes a cloud account and
 * returns its karAccount, which is also the chat user name, and chatAs logs the chat in as any
 * user. newGroup and familyOf make groups, and signIn goes through the real login screen. Screens
 * are built from the intents earlier screens recorded. row, cells and texts read adapter views
 * directly without layout. signIn and chatAs both log the shared chat client out first, so the
 * current user always follows the last call.
 */
package com.brinelor.robot.ui.chat;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.YLTestCloud;
import com.brinelor.robot.dao.chat.YLInviteMessgeDao;
import com.brinelor.robot.model.YLInviteMessage;
import com.brinelor.robot.ui.YLFatherConversationListFragment;
import com.brinelor.robot.ui.YLHomeActivity;
import com.brinelor.robot.ui.YLLoginActivity;
import com.brinelor.robot.util.YLUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMChatServer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.unisound.unikar.cloud.CloudStandIn;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs G1..G10, the family group chat. A (13800001111, "用户1111") is the app's user; B (13800002222, "用户2222")
 * acts through the chat stand-in straight away for the preconditions.
 */
@RunWith(RobolectricTestRunner.class)
public class YLFamilyGroupTest {

    /**
     * The app's user, whose default nickname is 用户1111.
     */
    private static final String A = "13800001111";
    /**
     * The second family member, 用户2222.
     */
    private static final String B = "13800002222";
    /**
     * Cloud password shared by every account here; chat passwords come from chatAs instead.
     */
    private static final String PWD = "secret1";

    /**
     * A new cloud per test, so accounts and groups never carry over.
     */
    private CloudStandIn cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud = YLTestCloud.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** G1: signing in makes the chat account of the app account and logs it in. */
    @Test
    public void signInLogsTheChatAccountIn() throws Exception {
        String me = signIn(A);
        // The chat user name is the cloud account id the app saved.
        assertEquals(SharedPreferencesHelper.getAccountId(app), me);
        assertTrue(chat().isConnected());
    }

    /** G1 rules: an existing chat account logs in again silently; a refused chat login shows its message. */
    @Test
    public void chatAccountAlreadyMadeOrRefused() throws Exception {
        String me = signIn(A);
        // A second sign-in must reuse the existing chat account and log the same user in.
        assertEquals(me, signIn(A));
        // String.valueOf turns the missing toast into the text null, so no toast also passes.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains(app.getString(R.string.Login_failed)));

        String other = register(B);
        chat().logout(true);
        // Makes B's chat account with a password the app does not use, so the app's chat login for
        // B is refused.
        chat().createAccount(other, "not-the-app-password");
        YLLoginActivity login = open(YLLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edit_account)).setText(B);
        ((EditText) login.findViewById(R.id.edit_password)).setText(PWD);
        login.findViewById(R.id.btn_login).performClick();
        awaitToast(app.getString(R.string.Login_failed));
        // A refused chat login leaves no chat user.
        assertNull(chat().getCurrentUser());
    }

    /** G2: the group tab lists the notices row with its unread count and the groups, and opens them. */
    @Test
    public void groupTabListsNoticesAndGroups() throws Exception {
        String b = register(B);
        // A registers and logs into chat directly to own a group that needs approval to join.
        chatAs(register(A));
        EMGroup group = newGroup("我们家");
        chatAs(b);
        // B's request to join reaches A as a notice.
        chat().groupManager().applyJoinToGroup(group.getGroupId(), "");
        signIn(A);
        // The request counts as unread only once A is signed in through the app.
        YLTestCloud.idleUntil(() -> new YLInviteMessgeDao(app).getUnreadMessagesCount() == 1);

        YLHomeActivity home = groupTab();
        // The first ListView in the child list fragment's view, found by type.
        ListView list = find(childList(home).getView(), ListView.class).get(0);
        // Two rows: the notices row first, then the one group.
        assertEquals(2, list.getAdapter().getCount());
        // The notices row shows admin, the latest notice text and the unread count 1.
        assertEquals("[admin, 用户2222申请加入群组\"我们家\", 1]", texts(row(list, 0)).toString());
        assertEquals("[我们家]", texts(row(list, 1)).toString());

        // Passes the row view, its position and an id equal to the position.
        list.performItemClick(row(list, 1), 1, 1);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(YLChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(group.getGroupId(), chat.getStringExtra("userId"));
        // Chat type 2 marks a group chat, the same value chatIntent uses.
        assertEquals(2, chat.getIntExtra("chatType", 0));
        // The notices row opens the inbox screen.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(YLNewFriendsMsgActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** G2 rules: the shown tab follows an invitation arriving and the chat connection going down. */
    @Test
    public void groupTabFollowsInvitationsAndConnection() throws Exception {
        String b = register(B);
        String a = signIn(A);
        YLHomeActivity home = groupTab();
        final ListView list = find(childList(home).getView(), ListView.class).get(0);
        final TextView error = (TextView) childList(home).getView().findViewById(R.id.tv_connect_errormsg);
        assertEquals(0, list.getAdapter().getCount());
        // No error is shown while the chat is connected.
        assertFalse(error.isShown());

        chatAs(b);
        // B makes a group and invites A; chatAs then logs the chat back in as A.
        newGroup("奶奶家", a);
        chatAs(a);
        // Done when the tab lists one row that carries an unread count of 1.
        YLTestCloud.idleUntil(() -> list.getAdapter().getCount() == 1 && texts(row(list, 0)).contains("1"));
        // Drops the chat connection with a server-not-reachable error.
        EMChatServer.disconnect(EMError.SERVER_NOT_REACHABLE);
        YLTestCloud.idleUntil(error::isShown);
        assertEquals(app.getString(R.string.can_not_connect_chat_server_connection), error.getText().toString());
    }

    /** G3: the chat screen shows the group's messages; a typed message is sent to the group. */
    @Test
    public void chatScreenShowsAndSendsMessages() throws Exception {
        String a = signIn(A);
        // Made by A, the chat user signIn left logged in.
        EMGroup group = newGroup("我们家");
        send(group, "早上好");
        // The whole window is searched, since views are found by type rather than by id.
        View screen = open(YLChatActivity.class, chatIntent(group)).getWindow().getDecorView();
        ListView messages = find(screen, ListView.class).get(0);
        assertEquals(1, messages.getAdapter().getCount());
        assertTrue(texts(row(messages, 0)).contains("早上好"));

        find(screen, EditText.class).get(0).setText("晚上吃什么");
        // The first Button in the window is taken as send.
        find(screen, Button.class).get(0).performClick();
        // The sent message is listed at once, without idling.
        assertEquals(2, messages.getAdapter().getCount());
        // Checks the message in chat: the text, sent by A, as a group message.
        EMMessage last = chat().chatManager().getConversation(group.getGroupId()).getLastMessage();
        assertEquals("晚上吃什么", last.getBody().getMessage());
        assertEquals(a, last.getFrom());
        assertEquals(EMMessage.ChatType.GroupChat, last.getChatType());
    }

    /** G3 rules: a blank message is not sent; a member's message shows while the screen is open. */
    @Test
    public void chatScreenSkipsBlankAndShowsArrivals() throws Exception {
        String a = register(A);
        String b = register(B);
        // familyOf leaves the chat logged in as the member, B; signIn then logs A in through the
        // app.
        EMGroup group = familyOf(a, b, "我们家");
        signIn(A);
        View screen = open(YLChatActivity.class, chatIntent(group)).getWindow().getDecorView();
        final ListView messages = find(screen, ListView.class).get(0);
        // Two spaces are blank text and must not be sent.
        find(screen, EditText.class).get(0).setText("  ");
        find(screen, Button.class).get(0).performClick();
        // Nothing was sent, so no conversation with the group exists at all.
        assertNull(chat().chatManager().getConversation(group.getGroupId()));

        // B sends as a member and the chat is switched back to A while the screen stays open.
        chatAs(b);
        send(group, "我到家了");
        chatAs(a);
        // Waits for the arrival to be listed; the blank text added nothing, so the count is 1.
        YLTestCloud.idleUntil(() -> messages.getAdapter().getCount() == 1);
        assertTrue(texts(row(messages, 0)).contains("我到家了"));
    }

    /** G4: from the group tab's + menu, a named group is made in chat and on the cloud. */
    @Test
    public void createGroupFromTheGroupTab() throws Exception {
        String a = signIn(A);
        YLHomeActivity home = groupTab();
        // The + icon in the group tab's title bar opens a popup whose create row starts the create
        // screen.
        fatherList(home).getView().findViewById(R.id.img_right).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rl_create).performClick();
        YLGroupCreateActivity create = open(YLGroupCreateActivity.class, shadowOf(home).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.edit_group)).setText("我们家");
        create.findViewById(R.id.btn_create).performClick();
        YLTestCloud.idleUntil(create::isFinishing);

        // The test starts with no groups, so the only group is the one just made.
        EMGroup group = chat().groupManager().getAllGroups().get(0);
        assertEquals("我们家", group.getGroupName());
        assertEquals(a, group.getOwner());
        // Making the group puts a success notice into its conversation.
        assertEquals("创建群组成功", lastMessage(group));
        // Done once the cloud knows the group: queryDevice by its id returns one entry.
        YLTestCloud.idleUntil(() -> cloudCall("queryDevice", "groupId", group.getGroupId())
                .getAsJsonArray("result").size() == 1);
    }

    /** G4 rule: a blank name is refused. */
    @Test
    public void blankGroupNameIsRefused() throws Exception {
        signIn(A);
        YLGroupCreateActivity create = open(YLGroupCreateActivity.class, null);
        ((EditText) create.findViewById(R.id.edit_group)).setText("   ");
        create.findViewById(R.id.btn_create).performClick();
        // The refusal is read at once, without waiting for any call.
        assertEquals("群组名不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(chat().groupManager().getAllGroups().isEmpty());
    }

    /** G5: opened from the chat screen, the detail shows the members (owner first), the robots and the QR code. */
    @Test
    public void groupDetailShowsMembersRobotsAndQrCode() throws Exception {
        // A owns the group and B is a member; signIn makes A the app's user.
        EMGroup group = familyOf(register(A), register(B), "我们家");
        signIn(A);
        // Binds robot code 1234 to A and adds robot KR0001A7 to the group on the cloud.
        cloudCall("bindDevice", "code", "1234");
        cloudCall("addDevice", "groupId", group.getGroupId(), "deviceId", "KR0001A7");
        YLChatActivity chat = open(YLChatActivity.class, chatIntent(group));
        // The chat's right-hand title icon opens the group detail.
        chat.findViewById(R.id.img_right).performClick();
        final YLGroupDetailActivity detail = open(YLGroupDetailActivity.class, shadowOf(chat).getNextStartedActivity());
        // Both sections load asynchronously; 3 cells are two members plus add, and one robot plus
        // add and remove.
        YLTestCloud.idleUntil(() -> cells(detail, 0).size() == 3 && cells(detail, 1).size() == 3);
        // Members are ordered owner first, then the add cell.
        assertEquals("[用户1111, 用户2222, 添加]", cells(detail, 0).toString());
        assertEquals("[小布, 添加, 移除]", cells(detail, 1).toString());
        // The member section's texts include a head count of 2.
        assertTrue(texts(section(detail, 0)).contains("(2人)"));
        assertTrue(texts(section(detail, 1)).contains("(1台)"));
        // An owner's exit button reads as group delete.
        assertEquals(app.getString(R.string.group_delete), ((Button) detail.findViewById(R.id.btn_exit)).getText());

        section(detail, 0).findViewById(R.id.rl_qrcode).performClick();
        View qr = shadowOf(app).getLatestPopupWindow().getContentView();
        // The QR popup shows the group's name.
        assertEquals("我们家", ((TextView) qr.findViewById(R.id.tv_group_name)).getText().toString());
        final ImageView code = (ImageView) qr.findViewById(R.id.iv_qr);
        // The QR image is set later, so this waits for a drawable.
        YLTestCloud.idleUntil(() -> code.getDrawable() != null);
        Bitmap image = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // Copies the pixels row by row into one array, as RGBLuminanceSource expects.
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // Decodes the QR image with ZXing and parses its text as JSON.
        JsonObject payload = JsonParser.parseString(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText()).getAsJsonObject();
        assertEquals("groupInfo", payload.get("dataType").getAsString());
        // The payload's data holds the group's id.
        assertEquals(group.getGroupId(), payload.getAsJsonObject("data").get("groupId").getAsString());
    }

    /** G6: the owner invites a member by phone number from the detail's add cell; the invitee receives it. */
    @Test
    public void ownerInvitesByPhoneNumber() throws Exception {
        // B is registered only so that B's phone exists on the cloud.
        register(B);
        signIn(A);
        final YLGroupDetailActivity detail = open(YLGroupDetailActivity.class, detailIntent(newGroup("我们家")));
        // Two member cells: A and the add cell.
        YLTestCloud.idleUntil(() -> cells(detail, 0).size() == 2);
        // The cell after the members is add.
        cell(detail, 0, 1).performClick();
        YLInviteActivity invite = open(YLInviteActivity.class, shadowOf(detail).getNextStartedActivity());
        ((EditText) invite.findViewById(R.id.edit_group)).setText(B);
        invite.findViewById(R.id.btn_create).performClick();
        YLTestCloud.idleUntil(invite::isFinishing);
        // The success text is shown in the latest dialog.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.invite_success)));

        signIn(B);
        final YLInviteMessgeDao dao = new YLInviteMessgeDao(app);
        // B sees the invite as one unread notice once signed in.
        YLTestCloud.idleUntil(() -> dao.getUnreadMessagesCount() == 1);
        assertEquals("邀请你加入群组：我们家", dao.getMessagesList().get(0).getReason());
    }

    /** G6 rules: an empty number, one's own number, an unknown number and a non-owner are refused. */
    @Test
    public void invitationsAreRefused() throws Exception {
        // B owns the group and A is only a member, which the last refusal needs.
        EMGroup group = familyOf(register(B), register(A), "奶奶家");
        signIn(A);
        YLInviteActivity invite = open(YLInviteActivity.class,
                new Intent(app, YLInviteActivity.class).putExtra("groupId", group.getGroupId()));
        EditText phone = (EditText) invite.findViewById(R.id.edit_group);
        invite.findViewById(R.id.btn_create).performClick();
        // With the field empty, the refusal is read at once.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        phone.setText(A);
        invite.findViewById(R.id.btn_create).performClick();
        // A's own number is refused at once.
        assertEquals("不能邀请自己", ShadowToast.getTextOfLatestToast());
        phone.setText("13800009999");
        invite.findViewById(R.id.btn_create).performClick();
        // An unknown number fails only after the cloud lookup, so this waits.
        awaitToast("查找用户失败");
        phone.setText(B);
        invite.findViewById(R.id.btn_create).performClick();
        // B exists, but A is not the owner; the chat's refusal follows the colon.
        awaitToast(app.getString(R.string.Add_group_members_fail) + ":你不是群主");
        assertFalse(invite.isFinishing());
    }

    /** G7: robots bound to the owner are added to the group from the detail's add cell, then removed again. */
    @Test
    public void addAndRemoveGroupRobots() throws Exception {
        signIn(A);
        EMGroup group = newGroup("我们家");
        cloudCall("bindDevice", "code", "1234");
        // Two robots are bound, so ticking by name must pick just one of them.
        cloudCall("bindDevice", "code", "5678");
        final YLGroupDetailActivity detail = open(YLGroupDetailActivity.class, detailIntent(group));
        // With no robots in the group, the section holds only the add cell.
        YLTestCloud.idleUntil(() -> cells(detail, 1).size() == 1);
        cell(detail, 1, 0).performClick();
        Intent add = shadowOf(detail).getNextStartedActivity();
        manageRobots(add, "小布");
        // Only the ticked robot was added to the group on the cloud.
        assertEquals("[KR0001A7]", robotsOf(group).toString());

        // Hands the detail the manager's result, 1001, so it reloads its robots.
        shadowOf(detail).receiveResult(add, 1001, null);
        // One robot plus add and remove gives 3 cells.
        YLTestCloud.idleUntil(() -> cells(detail, 1).size() == 3);
        assertEquals("[小布, 添加, 移除]", cells(detail, 1).toString());
        // Cell 2 is remove; the same helper ticks and confirms the removal.
        cell(detail, 1, 2).performClick();
        manageRobots(shadowOf(detail).getNextStartedActivity(), "小布");
        assertTrue(robotsOf(group).isEmpty());
    }

    /** G7 rules: no robots bound, none ticked, and the cloud's refusal each show their message. */
    @Test
    public void robotChangesAreRefused() throws Exception {
        signIn(A);
        EMGroup group = newGroup("我们家");
        // Type 0 with an empty device_list, the extras the add cell passes for a group with no
        // robots.
        Intent intent = new Intent(app, YLManagerDeviceActivity.class).putExtra("groupId", group.getGroupId())
                .putExtra("type", 0).putStringArrayListExtra("device_list", new ArrayList<String>());
        final YLManagerDeviceActivity none = open(YLManagerDeviceActivity.class, intent);
        // The adapter is set only once the bound robots are loaded.
        YLTestCloud.idleUntil(() -> robotList(none).getAdapter() != null);
        none.findViewById(R.id.btn_manager).performClick();
        // With no robots bound, the refusal is read at once.
        assertEquals("你还没有绑定设备", ShadowToast.getTextOfLatestToast());

        cloudCall("bindDevice", "code", "1234");
        final YLManagerDeviceActivity manager = open(YLManagerDeviceActivity.class, intent);
        YLTestCloud.idleUntil(() -> robotList(manager).getAdapter() != null);
        manager.findViewById(R.id.btn_manager).performClick();
        assertEquals("请选择需要添加的设备", ShadowToast.getTextOfLatestToast());
        // Ticks the only bound robot.
        row(robotList(manager), 0).findViewById(R.id.rl_info).performClick();
        // Unbinds the robot on the cloud after it was ticked, so the cloud refuses the add.
        cloudCall("geUbindDevice", "udid", "KR0001A7");
        manager.findViewById(R.id.btn_manager).performClick();
        // The cloud's refusal names the robot's udid.
        awaitToast("你还没有绑定设备 KR0001A7");
        assertFalse(manager.isFinishing());
        assertTrue(robotsOf(group).isEmpty());
    }

    /** G8: the owner renames the group from the detail's edit icon. */
    @Test
    public void ownerRenamesTheGroup() throws Exception {
        signIn(A);
        EMGroup group = newGroup("我们家");
        YLGroupDetailActivity detail = open(YLGroupDetailActivity.class, detailIntent(group));
        // On the detail screen the right-hand title icon opens the group's info.
        detail.findViewById(R.id.img_right).performClick();
        YLGroupInfoActivity info = open(YLGroupInfoActivity.class, shadowOf(detail).getNextStartedActivity());
        EditText name = (EditText) info.findViewById(R.id.edit_nick_name);
        // The name field starts with the current group name.
        assertEquals("我们家", name.getText().toString());
        name.setText("幸福一家");
        info.findViewById(R.id.btn_save).performClick();
        YLTestCloud.idleUntil(info::isFinishing);
        assertEquals(app.getString(R.string.Modify_the_group_name_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("幸福一家", chat().groupManager().getGroup(group.getGroupId()).getGroupName());
    }

    /** G8 rules: an empty name is ignored; a member who is not the owner is told so. */
    @Test
    public void renameIsIgnoredOrRefused() throws Exception {
        EMGroup group = familyOf(register(B), register(A), "奶奶家");
        signIn(A);
        YLGroupInfoActivity info = open(YLGroupInfoActivity.class,
                new Intent(app, YLGroupInfoActivity.class).putExtra("groupId", group.getGroupId()));
        EditText name = (EditText) info.findViewById(R.id.edit_nick_name);
        // The latest dialog before saving, to show that the empty name opens none.
        Dialog before = ShadowDialog.getLatestDialog();
        name.setText("");
        info.findViewById(R.id.btn_save).performClick();
        // Still the same dialog, so saving an empty name started nothing.
        assertSame(before, ShadowDialog.getLatestDialog());
        name.setText("我的家");
        info.findViewById(R.id.btn_save).performClick();
        // A is not the owner, so the chat refuses the rename.
        awaitToast(app.getString(R.string.change_the_group_name_no_power));
        assertFalse(info.isFinishing());
        assertEquals("奶奶家", chat().groupManager().getGroup(group.getGroupId()).getGroupName());
    }

    /** G9: a member leaves the group from the chat screen's detail; the chat closes and the group hears it. */
    @Test
    public void memberLeavesTheGroup() throws Exception {
        String b = register(B);
        EMGroup group = familyOf(b, register(A), "奶奶家");
        signIn(A);
        // The controller keeps the chat screen so it can be stopped and brought back around the
        // exit.
        ActivityController<YLChatActivity> chat = Robolectric.buildActivity(YLChatActivity.class, chatIntent(group))
                .setup();
        chat.get().findViewById(R.id.img_right).performClick();
        Intent detailIntent = shadowOf(chat.get()).getNextStartedActivity();
        // Stopped as it would be with the detail in front.
        chat.pause().stop();
        // A member's button reads as group exit, and its popup has the exit title.
        confirmExit(detailIntent, R.string.group_exit, R.string.exit_dialog_title);
        assertNull(chat().groupManager().getGroup(group.getGroupId()));
        // Brought back with the group gone, the chat screen must close itself.
        chat.restart().resume();
        assertTrue(chat.get().isFinishing());

        chatAs(b);
        // B's conversation gets the notice that 用户1111 left.
        assertEquals("用户1111退出了群组", lastMessage(group));
    }

    /** G9 owner branch: the owner deletes the group, in chat and on the cloud. */
    @Test
    public void ownerDeletesTheGroup() throws Exception {
        final EMGroup group = familyOf(register(A), register(B), "我们家");
        signIn(A);
        // Registers the group on the cloud so its removal there can be checked.
        cloudCall("createGroup", "groupId", group.getGroupId(), "groupName", "我们家");
        confirmExit(detailIntent(group), R.string.group_delete, R.string.delete_dialog_title);
        assertTrue(chat().groupManager().getAllGroups().isEmpty());
        // Deleting the group also drops its conversation.
        assertTrue(chat().chatManager().getAllConversations().isEmpty());
        // The cloud no longer lists the group.
        YLTestCloud.idleUntil(() -> cloudCall("queryDevice", "groupId", group.getGroupId())
                .getAsJsonArray("result").size() == 0);
    }

    /** G9 rule: a delete failing for a network error keeps the detail open with its message; the cloud keeps the group. */
    @Test
    public void failedDeleteKeepsTheGroup() throws Exception {
        final EMGroup group = familyOf(register(A), register(B), "我们家");
        signIn(A);
        cloudCall("createGroup", "groupId", group.getGroupId(), "groupName", "我们家");
        final YLGroupDetailActivity detail = open(YLGroupDetailActivity.class, detailIntent(group));
        // Waits for the member section: two members plus the add cell.
        YLTestCloud.idleUntil(() -> cells(detail, 0).size() == 3);
        // The network error makes the chat's delete fail.
        EMChatServer.disconnect(EMError.SERVER_NOT_REACHABLE);
        detail.findViewById(R.id.btn_exit).performClick();
        // Confirms the delete in the popup.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_set).performClick();
        awaitToast("删除群组失败");
        assertFalse(detail.isFinishing());
        // The group is still on the cloud.
        assertEquals(1, cloudCall("queryDevice", "groupId", group.getGroupId()).getAsJsonArray("result").size());
    }

    /** G10: invitations arrive while away and are listed unread; one is accepted, one deleted. */
    @Test
    public void invitationsAreListedAcceptedAndDeleted() throws Exception {
        String a = register(A);
        chatAs(register(B));
        // B invites A to two groups while A is not signed into the app.
        EMGroup grandma = newGroup("奶奶家", a);
        newGroup("外婆家", a);
        signIn(A);
        final YLInviteMessgeDao dao = new YLInviteMessgeDao(app);
        // Both invites show up unread once A signs in.
        YLTestCloud.idleUntil(() -> dao.getUnreadMessagesCount() == 2);
        ListView list = (ListView) open(YLNewFriendsMsgActivity.class, null).findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The first shown row is marked unread and names the inviter.
        assertTrue(texts(list.getChildAt(0)).contains("未读") && texts(list.getChildAt(0)).contains("用户2222"));
        // Opening the inbox marks every notice read.
        assertEquals(0, dao.getUnreadMessagesCount());

        final Button agree = (Button) inviteRow(list, "邀请你加入群组：奶奶家").findViewById(R.id.agree);
        agree.performClick();
        // Accepting is done once the button is disabled; it then reads as agreed.
        YLTestCloud.idleUntil(() -> !agree.isEnabled());
        assertEquals(app.getString(R.string.had_agree), agree.getText().toString());
        assertNotNull(chat().groupManager().getGroup(grandma.getGroupId()));
        // Joining puts a joined notice into the group's conversation.
        assertEquals("用户1111加入了群组", lastMessage(grandma));

        // A long press on the row body opens a popup with delete.
        inviteRow(list, "邀请你加入群组：外婆家").findViewById(R.id.ll_body).performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, dao.getMessagesList().size());
        // The one notice left is the invite to 奶奶家, the group that was accepted.
        assertEquals(grandma.getGroupId(), dao.getMessagesList().get(0).getGroupId());
    }

    /**
     * G10 rules: two people without an avatar ask to join; the owner accepts one request and deletes the other, each
     * its own row; accepting for a group gone fails with its message.
     */
    @Test
    public void joinRequestAcceptedAndAcceptanceFailing() throws Exception {
        String a = register(A);
        String b = register(B);
        chatAs(a);
        EMGroup home = newGroup("我们家");
        chatAs(b);
        // B asks to join A's group, which needs approval.
        chat().groupManager().applyJoinToGroup(home.getGroupId(), "");
        // B makes a group, invites A and destroys it, leaving A an invite to a group that is gone.
        EMGroup gone = newGroup("旧家", a);
        chat().groupManager().destroyGroup(gone.getGroupId());
        // A third user registers and also asks to join A's group.
        chatAs(register("13800003333"));
        chat().groupManager().applyJoinToGroup(home.getGroupId(), "");
        signIn(A);
        final YLInviteMessgeDao dao = new YLInviteMessgeDao(app);
        // Two join requests and the invite: three unread.
        YLTestCloud.idleUntil(() -> dao.getUnreadMessagesCount() == 3);
        ListView list = (ListView) open(YLNewFriendsMsgActivity.class, null).findViewById(R.id.list);

        // Both requests share their text, so the row is matched by requester name as well.
        final Button accept = (Button) inviteRow(list, "申请加入群组：我们家", "用户2222").findViewById(R.id.agree);
        accept.performClick();
        YLTestCloud.idleUntil(() -> !accept.isEnabled());
        // Accepting adds B to the group's members in chat.
        assertTrue(chat().groupManager().getGroup(home.getGroupId()).getMembers().contains(b));
        assertEquals("用户2222加入了群组", lastMessage(home));

        Button join = (Button) inviteRow(list, "邀请你加入群组：旧家").findViewById(R.id.agree);
        join.performClick();
        // The group is gone, so accepting fails and the button stays usable.
        awaitToast(app.getString(R.string.Agree_with_failure));
        assertTrue(join.isEnabled());

        inviteRow(list, "用户3333").findViewById(R.id.ll_body).performLongClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        // Deleting the third user's request leaves two notices.
        assertEquals(2, dao.getMessagesList().size());
    }

    /** G10 rule: a friend request names no group; accepting it sends no group notice. */
    @Test
    public void friendRequestIsAccepted() throws Exception {
        String b = register(B);
        signIn(A);
        // A notice saved straight to the local inbox, with no group id; its group name holds the
        // requester's name.
        YLInviteMessage request = new YLInviteMessage();
        request.setFrom(b);
        request.setGroupName("用户2222");
        request.setReason("请求加你为好友");
        request.setStatus(YLInviteMessage.InviteMesageStatus.BEINVITEED);
        new YLInviteMessgeDao(app).saveMessage(request);
        ListView list = (ListView) open(YLNewFriendsMsgActivity.class, null).findViewById(R.id.list);
        final Button agree = (Button) inviteRow(list, "请求加你为好友").findViewById(R.id.agree);
        agree.performClick();
        // Accepting ends with the button disabled.
        YLTestCloud.idleUntil(() -> !agree.isEnabled());
        assertEquals(app.getString(R.string.had_agree), agree.getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    private static EMClient chat() {
        // The single Hyphenate client shared by the app and every helper.
        return EMClient.getInstance();
    }

    /** Registers the phone on the cloud; returns its karAccount, the chat user name. */
    private String register(String phone) throws Exception {
        JsonObject refresh = new JsonObject();
        // registerAndLogin returns the refresh token, which getAccessToken exchanges for an access
        // token.
        refresh.addProperty("flushToken", YLTestCloud.registerAndLogin(cloud, phone, PWD).get("flushToken").getAsString());
        JsonObject search = new JsonObject();
        search.addProperty("accessToken", YLTestCloud.post(cloud, "getAccessToken", refresh)
                .getAsJsonObject("result").get("accessToken").getAsString());
        // searchUser finds the account by phone and answers with its karAccount.
        search.addProperty("karAccount", phone);
        return YLTestCloud.post(cloud, "searchUser", search).getAsJsonArray("userInfoList").get(0)
                .getAsJsonObject().get("karAccount").getAsString();
    }

    /** Signs in through the login screen, the chat logged out first as the app's logout does; returns the chat user. */
    private String signIn(String phone) throws Exception {
        // Logs the chat out, so the user returned afterwards comes only from this login.
        chat().logout(true);
        YLTestCloud.signIn(cloud, phone, PWD);
        // the login screen also fetches the profile, whose nickname the group notices use: let it answer
        YLTestCloud.idleUntilAnswered();
        // The chat user the app logged in, or null if the chat login failed.
        return chat().getCurrentUser();
    }

    /** Logs the chat stand-in in as this user straight away, for a precondition. */
    private static void chatAs(final String user) throws Exception {
        chat().logout(true);
        try {
            // The chat password is the md5 of the user name; any HyphenateException from
            // createAccount is ignored, so an existing account does not stop the login.
            chat().createAccount(user, YLUtils.string2md5(user));
        } catch (HyphenateException madeBefore) {
            // the account is there already
        }
        // Logs in with no callback; the wait below watches the current user instead.
        chat().login(user, YLUtils.string2md5(user), null);
        YLTestCloud.idleUntil(() -> user.equals(chat().getCurrentUser()));
    }

    /** A group of the chat user logged in now, made as the create screen makes it, inviting these users. */
    private static EMGroup newGroup(String name, String... invitees) throws Exception {
        EMGroupManager.EMGroupOptions options = new EMGroupManager.EMGroupOptions();
        // New groups need the owner's approval to join, so applying sends a request.
        options.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
        // Group description KAR chat, the invitees and an empty reason.
        return chat().groupManager().createGroup(name, "KAR chat", invitees, "", options);
    }

    /** A group of the owner, open to join, with the member in it; made in chat straight away. */
    private static EMGroup familyOf(String owner, String member, String name) throws Exception {
        chatAs(owner);
        EMGroupManager.EMGroupOptions options = new EMGroupManager.EMGroupOptions();
        // Open join, so the member's apply adds it straight away.
        options.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
        EMGroup group = chat().groupManager().createGroup(name, "KAR chat", new String[0], "", options);
        // Leaves the chat logged in as the member.
        chatAs(member);
        chat().groupManager().applyJoinToGroup(group.getGroupId(), "");
        return group;
    }

    private static void send(EMGroup group, String text) {
        EMMessage message = EMMessage.createTxtSendMessage(text, group.getGroupId());
        // Without the group chat type the message would go to a single user with the group id as
        // name.
        message.setChatType(EMMessage.ChatType.GroupChat);
        chat().chatManager().sendMessage(message);
    }

    private static String lastMessage(EMGroup group) {
        // Expects a conversation with the group, one holding at least one message.
        return chat().chatManager().getConversation(group.getGroupId()).getLastMessage().getBody().getMessage();
    }

    /** Calls the cloud with the app's session. */
    private JsonObject cloudCall(String method, String... keysAndValues) throws Exception {
        JsonObject body = new JsonObject();
        // Arguments come in key and value pairs: queryDevice, groupId, id sends {"groupId": id}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        // YLTestCloud.call adds the app's session to the body.
        return YLTestCloud.call(cloud, method, body);
    }

    /** The udids the cloud holds for the group. */
    private List<String> robotsOf(EMGroup group) throws Exception {
        List<String> udids = new ArrayList<>();
        // Each result entry carries its own devices array; the udids of all entries are joined in
        // order.
        for (JsonElement entry : cloudCall("queryDevice", "groupId", group.getGroupId()).getAsJsonArray("result")) {
            for (JsonElement robot : entry.getAsJsonObject().getAsJsonArray("devices")) {
                udids.add(robot.getAsJsonObject().get("udid").getAsString());
            }
        }
        return udids;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the screen through create, start and resume.
        return (intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent)).setup().get();
    }

    /** The extras the conversation list gives. */
    private static Intent chatIntent(EMGroup group) {
        // The group id goes in as userId, and chatType 2 marks a group chat.
        return new Intent(RuntimeEnvironment.getApplication(), YLChatActivity.class)
                .putExtra("userId", group.getGroupId()).putExtra("chatType", 2);
    }

    /** The extra the chat screen gives. */
    private static Intent detailIntent(EMGroup group) {
        return new Intent(RuntimeEnvironment.getApplication(), YLGroupDetailActivity.class)
                .putExtra("groupId", group.getGroupId());
    }

    private static void awaitToast(final String start) throws Exception {
        // A missing toast reads as null, so this waits for a toast beginning with the given text.
        YLTestCloud.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
    }

    private static YLHomeActivity groupTab() {
        YLHomeActivity home = open(YLHomeActivity.class, null);
        // Switches home to the group tab; idling runs the work it posts.
        home.findViewById(R.id.btn_group).performClick();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    private static YLFatherConversationListFragment fatherList(Activity home) {
        // Scans the home screen's platform fragments for the group tab's list.
        for (Fragment fragment : home.getFragmentManager().getFragments()) {
            if (fragment instanceof YLFatherConversationListFragment) {
                return (YLFatherConversationListFragment) fragment;
            }
        }
        throw new AssertionError("no group tab");
    }

    private static Fragment childList(Activity home) {
        // The inner list is the child fragment tagged Father.
        return fatherList(home).getChildFragmentManager().findFragmentByTag("Father");
    }

    /** Opens the detail, waits for its members, confirms the exit popup after checking its texts; waits for the close. */
    private static YLGroupDetailActivity confirmExit(Intent intent, int button, int title) throws Exception {
        final YLGroupDetailActivity detail = open(YLGroupDetailActivity.class, intent);
        // Waits for two members plus the add cell, so the exit button and its popup are ready.
        YLTestCloud.idleUntil(() -> cells(detail, 0).size() == 3);
        Button exit = (Button) detail.findViewById(R.id.btn_exit);
        // The button's text shows whether the user is owner or member.
        assertEquals(detail.getString(button), exit.getText().toString());
        exit.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(detail.getString(title), ((TextView) popup.findViewById(R.id.tv_title)).getText().toString());
        // Confirms in the popup.
        popup.findViewById(R.id.btn_set).performClick();
        YLTestCloud.idleUntil(detail::isFinishing);
        // The detail closes with result 1001.
        assertEquals(1001, shadowOf(detail).getResultCode());
        return detail;
    }

    /** Ticks the robot of this name in the robot screen started with the intent and confirms. */
    private static void manageRobots(Intent intent, String name) throws Exception {
        final YLManagerDeviceActivity manager = open(YLManagerDeviceActivity.class, intent);
        // Waits until robots are listed; an empty list would leave nothing to tick.
        YLTestCloud.idleUntil(() -> robotList(manager).getAdapter() != null
                && robotList(manager).getAdapter().getCount() > 0);
        for (int i = 0; i < robotList(manager).getAdapter().getCount(); i++) {
            View row = row(robotList(manager), i);
            // Every row showing the name is ticked, not only the first.
            if (texts(row).contains(name)) {
                row.findViewById(R.id.rl_info).performClick();
            }
        }
        manager.findViewById(R.id.btn_manager).performClick();
        YLTestCloud.idleUntil(manager::isFinishing);
        // The robot screen also closes with 1001, which the detail receives as its reload signal.
        assertEquals(1001, shadowOf(manager).getResultCode());
    }

    private static ListView robotList(Activity manager) {
        return (ListView) manager.findViewById(R.id.lv_device);
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row from the adapter with no view to reuse, so rows off screen can be
        // read too; it is not attached to the list.
        return list.getAdapter().getView(i, null, list);
    }

    /** The row of a section of the detail's list: 0 members, 1 robots. */
    private static View section(Activity detail, int i) {
        // The detail's list has one row per section, each holding a grid of cells.
        return row((ListView) detail.findViewById(R.id.lv_member), i);
    }

    private static View cell(Activity detail, int section, int i) {
        GridView grid = (GridView) section(detail, section).findViewById(R.id.gv_member);
        // Builds the cell anew from the grid's adapter, so clicks reach that cell's own listeners.
        return grid.getAdapter().getView(i, null, grid);
    }

    /** The names in a section's cells. */
    private static List<String> cells(Activity detail, int section) {
        GridView grid = (GridView) section(detail, section).findViewById(R.id.gv_member);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell's name view; the add and remove cells show their labels there too.
            names.add(((TextView) cell(detail, section, i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    /** The shown row of the inbox holding all these texts. */
    private static View inviteRow(ListView list, String... text) {
        // Only rows the list has laid out are searched; the first one holding every text is
        // returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).containsAll(Arrays.asList(text))) {
                return list.getChildAt(i);
            }
        }
        // No shown row matched, so the test fails.
        throw new AssertionError("no row " + Arrays.toString(text));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The view itself comes first, then its children, depth first in child order.
        if (type.isInstance(view)) {
            found.add((T) view);
        }
        // Stops at the first view that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** The texts of the visible text views under the view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : find(view, TextView.class)) {
            // Only each view's own visibility flag is checked; hidden parents are not.
            if (text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}

/*
 * Tests Home and the work it starts. This covers tab switching, the current robot and double back
 * to exit, and the update offer with its download and install. It also covers forced logout when
 * the session or chat account is lost, push token refresh, and the messages and robot status that
 * push brings. Each test starts a new cloud, signs in there and then builds Home with Robolectric.
 * Checks read the app's shared preferences directly or wait with YLTestCloud.idleUntil for
 * asynchronous cloud answers. assertLoggedOut judges a logout by the cleared push token in those
 * preferences.
 */
package com.brinelor.robot.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.YLTestCloud;
import com.google.gson.JsonObject;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMChatServer;
import com.hyphenate.chat.EMClient;
import com.unisound.unikar.cloud.CloudStandIn;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;
import com.unisound.unikar.karlibrary.util.Utils;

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

import java.io.File;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home and what runs under it: A8 (tabs, current robot, double back), A15 (self-update), A16 (forced logout) and
 * A17 (push bookkeeping).
 */
@RunWith(RobolectricTestRunner.class)
public class YLHomeActivityTest {

    private CloudStandIn cloud;
    private Context app;
    /**
     * The app's "karrobot_shared" preferences. Tests read the push token, its timestamp and the
     * selected program from them, and write the timestamp to force a token refresh.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        cloud = YLTestCloud.start();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Signs in and binds robot 5678 straight at the cloud; returns the session's body for further calls. */
    private JsonObject signInWithRobot(String phone) throws Exception {
        YLTestCloud.signIn(cloud, phone, "secret8");
        JsonObject session = new JsonObject();
        session.addProperty("accessToken", SharedPreferencesHelper.getAccessToken(app));
        session.addProperty("code", "5678");
        YLTestCloud.post(cloud, "bindDevice", session);
        // The returned body keeps the access token and the code; callers add udid and play fields
        // to reuse it.
        return session;
    }

    private static YLHomeActivity home() {
        return Robolectric.buildActivity(YLHomeActivity.class).setup().get();
    }

    @Test
    public void firstBoundRobotBecomesCurrentTabsSwitchAndDoubleBackExits() throws Exception {
        signInWithRobot("13700000008");
        YLHomeActivity home = home();
        // With one robot bound, Home makes it the current robot and stores its udid.
        YLTestCloud.idleUntil(() -> "KR0002B8".equals(SharedPreferencesHelper.getUdId(home)));
        for (int tab : new int[]{R.id.btn_group, R.id.btn_interact, R.id.btn_story, R.id.btn_user}) {
            home.findViewById(tab).performClick();
            // The main looper is run so that any work the click posted completes before the
            // selected state is checked.
            shadowOf(getMainLooper()).idle();
            assertTrue(home.findViewById(tab).isSelected());
        }
        // The nickname view belongs to the user tab, the last one clicked, and must show the
        // account's nickname once it arrives.
        YLTestCloud.idleUntil(() -> home.findViewById(R.id.text_user_nickname).isShown()
                && "用户0008".equals(((TextView) home.findViewById(R.id.text_user_nickname)).getText().toString()));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast; a second one finishes Home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    /** The update dialog that home's version check opens. */
    private static Dialog updateOffer() throws Exception {
        // Only a dialog holding an ok view is taken, so an earlier dialog without one is not
        // mistaken for the offer.
        YLTestCloud.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // The cloud now offers version 2, named "1.1", with its change note.
        cloud.release(2, "1.1", "修复了已知问题");
        JsonObject check = new JsonObject();
        check.addProperty("versionCode", 1);
        // Asks the cloud directly, with version code 1, for the package size it reports; the
        // progress dialog and the saved file must both match it.
        long size = YLTestCloud.post(cloud, "ota/checkVersion", check).get("size").getAsLong();
        YLTestCloud.signIn(cloud, "13700000015", "secret15");
        YLHomeActivity home = home();
        Dialog offer = updateOffer();
        assertEquals("有新的更新版本，确定更新吗？", ((TextView) offer.findViewById(R.id.dialog_promote1)).getText().toString());
        assertEquals("修复了已知问题", ((TextView) offer.findViewById(R.id.dialog_promote2)).getText().toString());
        // Accepting starts the download and shows a progress dialog scaled to the package size.
        offer.findViewById(R.id.ok).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(size, progress.getMax());

        // The download ends by starting an ACTION_VIEW intent for the package; peeking leaves the
        // intent in place for the next line.
        YLTestCloud.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(home).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is handed a file of the full reported size, and the progress dialog has
        // closed.
        assertEquals(size, new File(install.getData().getPath()).length());
        assertFalse(progress.isShowing());
    }

    @Test
    public void stoppedDownloadNoLongerWatchesTheNetwork() throws Exception {
        cloud.release(2, "1.1", "修复了已知问题");
        YLTestCloud.signIn(cloud, "13700000025", "secret15");
        home();
        Dialog offer = updateOffer();
        ProgressDialog progress;
        synchronized (cloud) { // each cloud answer locks the cloud: the package waits until stop is pressed
            offer.findViewById(R.id.ok).performClick();
            progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The progress dialog's positive button stops the download while the package is still
            // held back by the lock.
            progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());

        // the network drops after the stop: no Wi-Fi prompt comes up to resume the download
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    /** Home finished itself and opened login, with the session cleared. */
    private void assertLoggedOut(YLHomeActivity home) {
        assertTrue(home.isFinishing());
        assertEquals(YLLoginActivity.class.getName(), YLLoginActivityTest.next(home));
        // A timestamp of 0 and an empty token are the cleared state.
        assertEquals(0, prefs.getLong("flushToken_timestamp", -1));
        assertEquals("", prefs.getString("flushToken", null));
    }

    @Test
    public void refusedPushTokenWithExpiredSessionLogsOutToLogin() throws Exception {
        YLTestCloud.signIn(cloud, "13700000016", "secret16");
        // Waits until the chat client is logged in as this account, so the later logout has a chat
        // user to clear.
        YLTestCloud.idleUntil(() -> SharedPreferencesHelper.getAccountId(app).equals(EMClient.getInstance().getCurrentUser()));
        // A timestamp one second in the past makes the push token due for refresh, and the lapsed
        // access token makes that refresh fail.
        prefs.edit().putLong("flushToken_timestamp", System.currentTimeMillis() - 1000).commit();
        SharedPreferencesHelper.setAccessToken(app, "lapsed");

        ActivityController<YLHomeActivity> home = Robolectric.buildActivity(YLHomeActivity.class).setup();
        YLTestCloud.idleUntil(() -> ShadowToast.showedToast("token失效，请重新登录"));
        // Home answers by starting itself with the "logout" extra rather than finishing at once.
        Intent logout = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(YLHomeActivity.class.getName(), logout.getComponent().getClassName());
        assertTrue(logout.getBooleanExtra("logout", false));
        home.newIntent(logout); // Home is singleTask: the running Home gets the intent
        assertLoggedOut(home.get());
        assertNull(EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void chatAccountLoggedInElsewhereOrRemovedLogsOut() throws Exception {
        // Pairs each chat error code with the toast it must raise.
        Object[][] cases = {{EMError.USER_LOGIN_ANOTHER_DEVICE, "你的账号已经在其他设备上登录"},
                {EMError.USER_REMOVED, "你的账号已经被移除"}};
        for (Object[] c : cases) {
            // Signs in anew in each round, since the previous round logged out.
            YLTestCloud.signIn(cloud, "13700000026", "secret16");
            YLHomeActivity home = home();
            // The chat server drops the connection with this round's code; Home must then finish,
            // show the toast and clear the session.
            EMChatServer.disconnect((Integer) c[0]);
            YLTestCloud.idleUntil(home::isFinishing);
            assertTrue(ShadowToast.showedToast((String) c[1]));
            assertLoggedOut(home);
        }
    }

    @Test
    public void refusedPushTokenWithLiveSessionRefreshesTheTokenAndReconnects() throws Exception {
        YLTestCloud.signIn(cloud, "13700000036", "secret16");
        // Unlike the logout test, the push token's timestamp is left as the sign-in set it and
        // only the access token is lapsed. Home must refresh the token and reconnect instead of
        // logging out.
        SharedPreferencesHelper.setAccessToken(app, "lapsed");
        YLHomeActivity home = home();
        // A push sent for this account shows that the connection came back.
        YLTestCloud.idleUntil(() -> !cloud.pushSent("13700000036").isEmpty());
        assertFalse("lapsed".equals(SharedPreferencesHelper.getAccessToken(app)));
        assertFalse(home.isFinishing());
        // The new timestamp lies after now, unlike the past one that forced the refresh in the
        // logout test.
        assertTrue(prefs.getLong("flushToken_timestamp", 0) > System.currentTimeMillis());
    }

    private boolean cached(String status) {
        String cache = SharedPreferencesUtils.getDeviceStatus(app);
        // Spaces are removed first so the match does not depend on how the cached JSON is spaced;
        // a missing cache gives false.
        return cache != null && cache.replace(" ", "").contains(status);
    }

    @Test
    public void connectReportsAndPushedStatusAndNowPlayingAreCached() throws Exception {
        JsonObject session = signInWithRobot("13700000017");
        YLHomeActivity home = home();
        // Connecting sends two messages: the first carries "MB" and the phone's ID, the second is
        // message 1007 with the account id and ver "1.1".
        YLTestCloud.idleUntil(() -> cloud.pushSent("13700000017").size() >= 2
                && "KR0002B8".equals(SharedPreferencesHelper.getUdId(app)));
        List<String> sent = cloud.pushSent("13700000017");
        assertTrue(sent.get(0).contains("\"MB\"") && sent.get(0).contains(Utils.getPhoneID(app)));
        assertEquals("{\"id\":1007,\"ka\":" + SharedPreferencesHelper.getAccountId(app) + ",\"ver\":\"1.1\"}",
                sent.get(1));

        // back on the story tab, it caches the robots' status
        home.findViewById(R.id.btn_interact).performClick();
        // Leaving the story tab and coming back makes it fetch and cache the robots' status.
        home.findViewById(R.id.btn_story).performClick();
        YLTestCloud.idleUntil(() -> cached("\"udid\":\"KR0002B8\""));
        // home's first load may have cached it already: the tab's own status answer must not land after the push
        YLTestCloud.idleUntilAnswered();
        session.addProperty("udid", "KR0002B8");
        session.addProperty("fID", 1001);
        session.addProperty("plType", "5");
        session.addProperty("albumId", "201");
        // A play started for the robot must reach both the selected program and the cached playing
        // state.
        YLTestCloud.post(cloud, "playNew", session);
        YLTestCloud.idleUntil(() -> prefs.getString("select_program", "").contains("月亮船") && cached("\"playing\":1"));

        // Taking the robot offline at the cloud is pushed as well and cached as online 2.
        cloud.setOnline("KR0002B8", false);
        YLTestCloud.idleUntil(() -> cached("\"online\":2"));
    }
}

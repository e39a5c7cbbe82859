/*
 * Each test builds YLSplashActivity under Robolectric's paused main looper and advances the clock
 * to see which screen the launcher opens. Without a session it must start YLLoginActivity and
 * finish, but only after its delay has passed. Back pressed and the activity destroyed must leave
 * nothing opened. With a stored refresh token whose timestamp lies ahead, it must fetch a new
 * access token, log the account into the chat client and then open YLHomeActivity.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinelor.robot.YLTestCloud;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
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

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job A1: the launcher goes to login without a session, to home with an unexpired refresh token. */
@RunWith(RobolectricTestRunner.class)
public class YLSplashActivityTest {

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = YLTestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void withoutSessionGoesToLoginAfterTheDelay() {
        // Uptime is taken before the build, so the wait below is measured from creation and not
        // from the end of setup.
        long created = SystemClock.uptimeMillis();
        YLSplashActivity splash = Robolectric.buildActivity(YLSplashActivity.class).setup().get();
        // Idles to 5900 ms after creation: if building took 100 ms, this idles 5800 ms. No screen
        // may have started yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(created + 5900 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // 200 ms more reaches 6100 ms after creation, so the delay must end between 5900 and 6100
        // ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(YLLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leftWithBackBeforeTheDelayOpensNoScreen() {
        ActivityController<YLSplashActivity> splash = Robolectric.buildActivity(YLSplashActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        splash.get().onBackPressed();
        // The lifecycle runs all the way to destroy, then 6 s, well past the delay, must still
        // start nothing.
        splash.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void unexpiredRefreshTokenRefreshesTheTokenLogsIntoChatAndGoesHome() throws Exception {
        JsonObject login = YLTestCloud.registerAndLogin(cloud, "13800000001", "secret1");
        JsonObject refresh = new JsonObject();
        refresh.addProperty("flushToken", login.get("flushToken").getAsString());
        // Gets an access token from the cloud with the same refresh token. The test uses it to
        // look up the account, and later checks that the app's refreshed token differs from it.
        final String oldToken = YLTestCloud.post(cloud, "getAccessToken", refresh)
                .getAsJsonObject("result").get("accessToken").getAsString();
        JsonObject kar = new JsonObject();
        kar.addProperty("accessToken", oldToken);
        kar.addProperty("phoneNum", "13800000001");
        // The account id stored below must later equal the chat client's current user.
        final String accountId = YLTestCloud.post(cloud, "getKar", kar).get("account").getAsString();
        final Context app = RuntimeEnvironment.getApplication();
        // Writes the refresh token straight into the app's preference file with a timestamp one
        // hour (3600000 ms) ahead, which is the unexpired case.
        app.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE).edit()
                .putString("flushToken", login.get("flushToken").getAsString())
                .putLong("flushToken_timestamp", System.currentTimeMillis() + 3600000L).commit();
        SharedPreferencesHelper.setAccountId(app, accountId);

        YLSplashActivity splash = Robolectric.buildActivity(YLSplashActivity.class).setup().get();
        YLTestCloud.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The token refresh and the chat login both finish asynchronously, so the test
                // polls until both are done.
                return !SharedPreferencesHelper.getAccessToken(app).isEmpty()
                        && accountId.equals(EMClient.getInstance().getCurrentUser());
            }
        });
        assertFalse(oldToken.equals(SharedPreferencesHelper.getAccessToken(app)));

        // Idles well past the delay before expecting home.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(YLHomeActivity.class.getName(), next.getComponent().getClassName());
    }
}

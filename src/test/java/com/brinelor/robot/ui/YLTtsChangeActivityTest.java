/*
 * Robolectric tests for two screens that a robot's settings screen opens: the voice chooser and
 * the help accordion. Each test gets its own cloud from setUp, which tearDown stops. fromSettings
 * signs a phone in, binds robot KR0001A7 with code 1234 by posting straight to the cloud, opens
 * YLDeviceInfoActivity for that udid, clicks a row and returns the intent that screen started.
 * Each test then builds the target screen from that intent. The voice test reuses the same session
 * JSON afterwards to read the robot's status back from the cloud.
 */
package com.brinelor.robot.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.YLTestCloud;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.unikar.cloud.CloudStandIn;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Screens a robot's settings open: A14 (choose the robot's voice) and A13's Help (the FAQ accordion). */
@RunWith(RobolectricTestRunner.class)
public class YLTtsChangeActivityTest {

    private CloudStandIn cloud;
    /**
     * Request body shared by the cloud posts in one test: fromSettings fills accessToken, code and
     * udid, and the voice test later adds devices and posts it again. JUnit makes a new instance
     * per test, so it starts empty each time.
     */
    private final JsonObject session = new JsonObject();

    @Before
    public void setUp() throws Exception {
        cloud = YLTestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Signs in, binds robot 1234, opens its settings as the robot card does and taps the row; returns the next screen. */
    private Intent fromSettings(String phone, int row) throws Exception {
        YLTestCloud.signIn(cloud, phone, "secret14");
        // The token is read from the preferences the sign-in wrote, so this must come after
        // signIn.
        session.addProperty("accessToken", SharedPreferencesHelper.getAccessToken(RuntimeEnvironment.getApplication()));
        session.addProperty("code", "1234");
        session.addProperty("udid", "KR0001A7");
        YLTestCloud.post(cloud, "bindDevice", session);
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), YLDeviceInfoActivity.class)
                .putExtra("udid", "KR0001A7").putExtra("dAppkey", "kar-robot-a");
        Activity device = Robolectric.buildActivity(YLDeviceInfoActivity.class, settings).setup().get();
        device.findViewById(row).performClick();
        // Waits until a started activity is queued whose class is not YLHomeActivity; peeking
        // leaves it in the queue for getNextStartedActivity to take below.
        YLTestCloud.idleUntil(() -> shadowOf(device).peekNextStartedActivity() != null
                && !shadowOf(device).peekNextStartedActivity().getComponent().getClassName()
                .equals(YLHomeActivity.class.getName()));
        return shadowOf(device).getNextStartedActivity();
    }

    @Test
    public void helpOpensAtMostOneAnswer() throws Exception {
        YLHelpActivity help = Robolectric.buildActivity(YLHelpActivity.class,
                fromSettings("13100000113", R.id.rlSolution)).setup().get();
        // Index i of this array is answer i+1, which the expected indexes in taps rely on.
        int[] details = {R.id.text_help_one_detail, R.id.text_help_two_detail, R.id.text_help_three_detail,
                R.id.text_help_four_detail};
        // Each pair is a header to tap and the index of the only answer expected open afterwards,
        // with -1 for none. Tapping two opens index 1; tapping four closes it and opens index 3;
        // tapping four again closes it, so no index matches -1.
        int[][] taps = {{R.id.layout_help_two, 1}, {R.id.layout_help_four, 3}, {R.id.layout_help_four, -1}};
        for (int[] tap : taps) {
            help.findViewById(tap[0]).performClick();
            for (int i = 0; i < 4; i++) {
                // True only at the expected index, so every other answer must be hidden.
                assertEquals(i == tap[1], help.findViewById(details[i]).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void chosenVoiceIsSetOnTheRobotAndReturned() throws Exception {
        YLTtsChangeActivity tts = Robolectric.buildActivity(YLTtsChangeActivity.class,
                fromSettings("13100000014", R.id.rl_change_tts_model_mg)).setup().get();
        // Lets the voice list, which loads after setup, fill in before rows are read.
        shadowOf(getMainLooper()).idle();
        ListView voices = (ListView) tts.findViewById(R.id.lvTtsModelList);
        assertEquals(2, voices.getChildCount());
        assertEquals("甜美女声", ((TextView) voices.getChildAt(0).findViewById(R.id.tv_pron_name)).getText().toString());
        // Picks the first voice, then confirms with the title bar's right-hand button.
        voices.getChildAt(0).performClick();
        tts.findViewById(R.id.text_right).performClick();
        YLTestCloud.idleUntil(tts::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tts).getResultCode());
        // The first voice comes back as person id 1; -1 would mean the extra is missing.
        assertEquals(1, shadowOf(tts).getResultIntent().getIntExtra("ttsPronouncePersonId", -1));
        // getDeviceStatusNew takes the robots to report as a devices array; the session still
        // carries the access token from fromSettings.
        session.add("devices", JsonParser.parseString("[{'udid':'KR0001A7'}]"));
        assertEquals(1, YLTestCloud.post(cloud, "getDeviceStatusNew", session).getAsJsonArray("result").get(0)
                .getAsJsonObject().get("ttsPronouncePersonId").getAsInt());
    }
}

/*
 * Tests the interaction log in Home's interact tab: the newest page, paging to older and newer
 * entries by pulling the list, the empty state with and without a robot, and the reload when Home
 * resumes. Log entries are made by posting playNew to the cloud for a robot. The tab is reached by
 * clicking its button in a Home built with Robolectric, and checks wait through idleUntil because
 * the log loads asynchronously.
 */
package com.brinelor.robot.ui;

import android.app.Fragment;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.YLTestCloud;
import com.google.gson.JsonObject;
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

import static android.os.Looper.getMainLooper;
import static com.brinelor.robot.YLTestCloud.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job C13: the interaction log in home's interact tab. */
@RunWith(RobolectricTestRunner.class)
public class YLInteractFragmentTest {

    private CloudStandIn cloud;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        cloud = YLTestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void logShowsTheNewestPageAndPagesBothWays() throws Exception {
        YLHomeActivity home = signInWithRobot("1234");
        // Twenty plays, fids 1301 to 1320, each add one question and answer to the robot's log.
        for (int i = 1; i <= 20; i++) {
            playOnRobot(1300 + i);
        }
        View tab = openInteractTab(home);
        ListView rows = (ListView) tab.findViewById(R.id.listView);
        // The first page holds all twenty with the newest last: fid 1320 is row 19 and reads as
        // episode 20.
        waitForRows(rows, 20);
        assertEquals("播放《成语故事第20集》", question(rows, 19));
        ImageView reports = (ImageView) tab.findViewById(R.id.img_right);
        // The reports icon must end up showing yl_use_analysis2.
        idleUntil(() -> shadowOf(reports.getDrawable()).getCreatedFromResId() == R.drawable.yl_use_analysis2);

        // Scrolled to the top, a downward pull loads older entries: three more, already held by
        // the cloud before these plays, come in above.
        rows.setSelection(0);
        shadowOf(getMainLooper()).idle();
        pull(tab.findViewById(R.id.custom_view), 400);
        waitForRows(rows, 23);
        assertEquals("你叫什么名字", question(rows, 0));

        // One more play after the first load; an upward pull at the bottom row then loads it as
        // row 23.
        playOnRobot(1321);
        rows.setSelection(22);
        shadowOf(getMainLooper()).idle();
        pull(tab.findViewById(R.id.custom_view), -400);
        waitForRows(rows, 24);
        assertEquals("播放《成语故事第21集》", question(rows, 23));
    }

    @Test
    public void withoutRobotsShowsNothingAndOffersToAddOne() throws Exception {
        // Passing no code means no robot is bound.
        YLHomeActivity home = signInWithRobot(null);
        View tab = openInteractTab(home);
        // Without a robot the empty panel shows, and its add button opens the add-device screen.
        idleUntil(() -> tab.findViewById(R.id.rl_nothing).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.btn_add).performClick();
        assertEquals(YLAddNewDeviceActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyLogShowsWhatTheRobotDidMeanwhile() throws Exception {
        YLTestCloud.signIn(cloud, "13800000902", "secret9");
        YLTestCloud.post(cloud, "bindDevice", session("code", "5678"));
        ActivityController<YLHomeActivity> home = Robolectric.buildActivity(YLHomeActivity.class).setup();
        // Waits for Home to store the bound robot before the tab opens.
        idleUntil(() -> !SharedPreferencesHelper.getUdId(app).isEmpty());
        View tab = openInteractTab(home.get());
        // The robot's log is empty at first, so the empty panel shows.
        idleUntil(() -> tab.findViewById(R.id.rl_nothing).getVisibility() == View.VISIBLE);
        JsonObject play = session("udid", "KR0002B8");
        play.addProperty("fID", 1301);
        play.addProperty("plType", "7");
        // This play is posted on the bound robot after the tab has already shown its empty log.
        YLTestCloud.post(cloud, "playNew", play);

        // back on the tab from another screen
        home.pause().resume();
        ListView rows = (ListView) tab.findViewById(R.id.listView);
        waitForRows(rows, 1);
        // Resuming Home reloads the tab, which now lists that play.
        assertEquals("播放《成语故事第1集》", question(rows, 0));
    }

    // ---- helpers ----

    /** Signs in, binds the robot (if any) straight at the cloud and opens home. */
    private YLHomeActivity signInWithRobot(String code) throws Exception {
        YLTestCloud.signIn(cloud, "13800000902", "secret9");
        if (code != null) {
            YLTestCloud.post(cloud, "bindDevice", session("code", code));
        }
        YLHomeActivity home = Robolectric.buildActivity(YLHomeActivity.class).setup().get();
        // With no code there is no robot to wait for.
        idleUntil(() -> code == null || !SharedPreferencesHelper.getUdId(app).isEmpty());
        return home;
    }

    private JsonObject session(String key, String value) {
        // Each call gets its own body: the stored access token plus one given field.
        JsonObject body = new JsonObject();
        body.addProperty("accessToken", SharedPreferencesHelper.getAccessToken(app));
        body.addProperty(key, value);
        return body;
    }

    /** The robot plays a story of album 204: one more question and answer in its log. */
    private void playOnRobot(long fid) throws Exception {
        JsonObject play = session("udid", "KR0001A7");
        play.addProperty("fID", fid);
        play.addProperty("albumId", "204");
        play.addProperty("plType", "5");
        YLTestCloud.post(cloud, "playNew", play);
    }

    private View openInteractTab(YLHomeActivity home) {
        home.findViewById(R.id.btn_interact).performClick();
        shadowOf(getMainLooper()).idle();
        // The fragments are searched so the tab is found by its type, whatever its position.
        for (Fragment fragment : home.getFragmentManager().getFragments()) {
            if (fragment instanceof YLInteractFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no interact tab");
    }

    private static void waitForRows(ListView rows, int count) throws Exception {
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count);
    }

    private static String question(ListView rows, int row) {
        View view = rows.getAdapter().getView(row, null, rows);
        return ((TextView) view.findViewById(R.id.tv_question)).getText().toString();
    }

    /** A finger drawn down (dy > 0) or up the pull container. */
    private static void pull(View view, float dy) {
        // All four events share the down time t, and their event times are 10 ms apart.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // The finger moves in two steps, to half and then the full distance: dy 400 goes from y
        // 300 to 500 and then 700 before the finger lifts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }
}

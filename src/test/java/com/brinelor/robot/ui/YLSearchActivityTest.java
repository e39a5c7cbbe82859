/*
 * Each test starts a fresh cloud with YLTestCloud.start and stops it in tearDown. It signs in with
 * a bound robot and then drives YLSearchActivity by typing into its search box and sending the
 * search editor action. Results arrive asynchronously, so every check after an action polls with
 * idleUntil. The tests cover the hot-word tags, result paging by pulling the list up, the player
 * started for a tapped result, and the play recorded in the robot's history. They also cover the
 * toasts for an empty keyword, for no results and for an offline robot, and a drag made while a
 * hot-word search is still loading.
 */
package com.brinelor.robot.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.YLTestCloud;
import com.google.gson.JsonObject;
import com.unisound.unikar.cloud.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job C8: search the catalogue and play a result on the robot. */
@RunWith(RobolectricTestRunner.class)
public class YLSearchActivityTest {

    /**
     * Robot id bound in the first and third tests; the history query in the first test is made for
     * this id.
     */
    private static final String ROBOT = "KR0001A7";

    private CloudStandIn cloud;
    private YLSearchActivity search;

    @Before
    public void setUp() throws Exception {
        cloud = YLTestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void hotWordSearchPagesAndPlaysAResult() throws Exception {
        YLTestCloud.signInWithRobot(cloud, "13800000321", "1234", ROBOT, "kar-robot-a");
        openSearch();
        final ViewGroup hotWords = (ViewGroup) search.findViewById(R.id.lfyt_tag);
        // Hot words load after the screen opens, so the test polls until all four tags are laid
        // out before reading the first one.
        YLTestCloud.idleUntil(() -> hotWords.getChildCount() == 4);
        assertEquals("月亮", ((TextView) hotWords.getChildAt(0).findViewById(R.id.txtName)).getText().toString());

        hotWords.getChildAt(0).performClick();
        final ListView list = (ListView) search.findViewById(R.id.listView);
        // The adapter stays null until the first answer arrives, so it is checked for null before
        // its rows are counted.
        YLTestCloud.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // a later search of many results still pages
        searchFor("成语");
        // The first page holds 20 rows, and pulling up loads the rest, so 35 results show as 20
        // and then 35.
        YLTestCloud.idleUntil(() -> list.getAdapter().getCount() == 20);
        YLTestLists.pullUp(list);
        YLTestCloud.idleUntil(() -> list.getAdapter().getCount() == 35);

        // Position 21 lies on the second page, so this tap shows that rows added by paging can be
        // played, not only shown.
        list.performItemClick(YLTestLists.row(list, 21), 21, 21);
        YLTestCloud.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent player = shadowOf(search).getNextStartedActivity();
        assertEquals(YLMusicActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(7, player.getIntExtra("plType", 0));
        JsonObject history = new JsonObject();
        history.addProperty("udid", ROBOT);
        // Reads the cloud directly rather than the UI: the first entry of the robot's history must
        // be id 1322.
        assertEquals(1322, YLTestCloud.call(cloud, "getHistoryList", history).getAsJsonArray("result").get(0)
                .getAsJsonObject().get("id").getAsLong());
    }

    @Test
    public void emptyKeywordNoResultAndOfflineRobotEachShowTheirMessage() throws Exception {
        YLTestCloud.signInWithRobot(cloud, "13800000322", "9012", "KR0003C9", "kar-robot-c");
        openSearch();
        searchFor("");
        // Checked without waiting, so an empty keyword is rejected at once.
        assertEquals("请输入想要搜索的内容", ShadowToast.getTextOfLatestToast());
        searchFor("恐龙");
        // Polls because this message only appears after the cloud has answered.
        YLTestCloud.idleUntil(() -> "没有搜索到相关内容".equals(ShadowToast.getTextOfLatestToast()));

        searchFor("小熊");
        final ListView list = (ListView) search.findViewById(R.id.listView);
        YLTestCloud.idleUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(YLTestLists.row(list, 0), 0, 0);
        YLTestCloud.idleUntil(() -> "设备不在线".equals(ShadowToast.getTextOfLatestToast()));
        // An offline robot must not open the player at all.
        assertEquals(null, shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void resultsDraggedWhileAHotWordSearchLoadsAreTheNewOnes() throws Exception {
        YLTestCloud.signInWithRobot(cloud, "13800000323", "1234", ROBOT, "kar-robot-a");
        openSearch();
        final ViewGroup hotWords = (ViewGroup) search.findViewById(R.id.lfyt_tag);
        YLTestCloud.idleUntil(() -> hotWords.getChildCount() == 4);
        searchFor("成语");
        final ListView list = (ListView) search.findViewById(R.id.listView);
        YLTestCloud.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // Runs everything still queued on the main looper, so the drag below starts from a settled
        // list.
        shadowOf(getMainLooper()).idle();

        // a hot word tapped, then the list dragged up before the answer
        hotWords.getChildAt(0).performClick();
        long t = SystemClock.uptimeMillis();
        // An upward drag from y 400 to y 100 in five events 20 ms apart: the first is ACTION_DOWN
        // and the rest ACTION_MOVE, all sent to the list's parent view.
        float[] ys = {400, 350, 250, 150, 100};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            ((View) list.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
        // The list must end with the hot word's three results and that word's title first, not
        // with old rows or an appended page.
        YLTestCloud.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("月亮船", YLTestLists.rowText(list, 0, R.id.title));
    }

    // ---- helpers ----

    private void openSearch() {
        // setup takes the activity through create, start and resume; focus is then given to the
        // search box both on the view and in the activity's shadow.
        search = Robolectric.buildActivity(YLSearchActivity.class).setup().get();
        View edit = search.findViewById(R.id.edit_search);
        edit.requestFocus();
        shadowOf(search).setCurrentFocus(edit);
    }

    private void searchFor(String keyword) {
        EditText edit = (EditText) search.findViewById(R.id.edit_search);
        edit.setText(keyword);
        // The search is started by sending IME_ACTION_SEARCH straight to the box, as the
        // keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}

package com.brinelor.robot.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.YLTestCloud;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.unikar.cloud.CloudStandIn;
import com.unisound.unikar.karlibrary.service.MusicPlayService;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.brinelor.robot.YLTestCloud.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C9..C12: the player of the robot's playback, its play list, the heart, playing on the phone. */
@RunWith(RobolectricTestRunner.class)
public class YLMusicActivityTest {

    /**
     * udid the tests expect binding code "1234" to give; signInWithRobots leaves it as the current
     * robot.
     */
    private static final String ROBOT = "KR0001A7";

    private final Context app = RuntimeEnvironment.getApplication();
    private CloudStandIn cloud;
    /**
     * Created by serveMusicPlayService; openPlayer creates one only while this is null, so a test
     * that already called phonePlayerFor keeps that service and its MediaPlayer.
     */
    private MusicPlayService service;

    @Before
    public void setUp() throws Exception {
        cloud = YLTestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void remoteControlsTheRobotsPlayback() throws Exception {
        signInWithRobots("1234");
        playOnRobot(1001, "201");
        YLMusicActivity player = openPlayer(true);
        waitForTitle(player, "月亮船");

        // The toast only confirms that the request was sent; the title changes later, when the
        // robot's new track reaches the screen.
        player.findViewById(R.id.icon_music_next).performClick();
        idleUntil(() -> "已切换到下一首".equals(ShadowToast.getTextOfLatestToast()));
        waitForTitle(player, "月亮姐姐的镜子");
        // The stop tap is checked at the cloud: the robot's status must come to report playing as
        // 2.
        player.findViewById(R.id.icon_music_stop).performClick();
        idleUntil(() -> cloud("queryDeviceStatusNew", "devices", "[{\"udid\":\"" + ROBOT + "\"}]")
                .getAsJsonArray("result").get(0).getAsJsonObject().get("playing").getAsInt() == 2);
        player.findViewById(R.id.icon_music_vol_big).performClick();
        idleUntil(() -> "音量已增大".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void playListPagesDownAndJumpsToATrack() throws Exception {
        signInWithRobots("1234");
        YLMusicActivity player = openPlayer(false);
        // Opened without a play, so the list popup first shows 0 rows and a header counting 0.
        player.findViewById(R.id.img_right).performClick();
        waitForListSize(player, 0);
        playOnRobot(1301, "204");
        waitForTitle(player, "成语故事第1集");
        waitForListSize(player, 30);

        // Closes and reopens the list popup, then scrolls to row 29, the last of the first page,
        // where an upward drag asks for the next page.
        player.mMusicPopBottom.getContentView().findViewById(R.id.tvCancel).performClick();
        player.findViewById(R.id.img_right).performClick();
        shadowOf(getMainLooper()).idle();
        player.mLvMusic.setSelection(29);
        shadowOf(getMainLooper()).idle();
        // A negative dy drags the finger up, which loads the next page: 30 rows become 35.
        pull(player.mRefreshView, -400);
        waitForListSize(player, 35);

        // getView builds row 32, the 33rd track, straight from the adapter, whatever rows are on
        // screen.
        View row = player.mLvMusic.getAdapter().getView(32, null, player.mLvMusic);
        assertEquals("成语故事第33集", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.rl_context).performClick();
        waitForTitle(player, "成语故事第33集");
        // Choosing a track also closes the list popup.
        assertFalse(player.mMusicPopBottom.isShowing());
    }

    @Test
    public void heartFavouritesAndUnfavouritesTheTrack() throws Exception {
        signInWithRobots("1234");
        playOnRobot(1001, "201");
        YLMusicActivity player = openPlayer(true);
        waitForTitle(player, "月亮船");

        // The tap adds the track to robot A's collection at the cloud; the expected object is that
        // collection's first entry.
        player.findViewById(R.id.iv_fav).performClick();
        waitForHeart(player, R.drawable.yl_icon_music_fav_select);
        assertEquals("{\"name\":\"月亮船\",\"fID\":1001}", favourites().toString());
        player.findViewById(R.id.iv_fav).performClick();
        waitForHeart(player, R.drawable.yl_icon_music_fav);
        // "{}" means the robot has no key in the collection result, since favourites() then
        // returns the whole result.
        assertEquals("{}", favourites().toString());
    }

    @Test
    public void playsOnThePhoneThenSwitchesToAnotherRobot() throws Exception {
        signInWithRobots("1234", "5678");
        playOnRobot(1001, "201");
        // Must come before openPlayer, so the service and its MediaPlayer exist when the screen
        // binds; openPlayer then creates no second service.
        MediaPlayer phone = phonePlayerFor("/audio/1001");
        YLMusicActivity player = openPlayer(true);
        waitForTitle(player, "月亮船");
        player.findViewById(R.id.img_right).performClick();
        // Album 201 holds three tracks.
        waitForListSize(player, 3);

        pickTarget(player, "手机播放");
        idleUntil(phone::isPlaying);
        assertEquals(DataSource.toDataSource(cloud.url() + "/audio/1001"), shadowOf(phone).getDataSource());
        shadowOf(getMainLooper()).idle();
        // The stop button toggles: the first tap pauses the phone player and the second resumes
        // it, each settled by idling the main looper.
        player.findViewById(R.id.icon_music_stop).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(phone.isPlaying());
        player.findViewById(R.id.icon_music_stop).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue("one tap on play resumes", phone.isPlaying());
        // Choosing the second robot makes it current (KR0002B8, from code 5678) and stops playback
        // on the phone.
        pickTarget(player, "小蓝");
        assertEquals("KR0002B8", SharedPreferencesHelper.getUdId(app));
        assertFalse(phone.isPlaying());
    }

    @Test
    public void singleStoryFromARowMenuPlaysOnThePhone() throws Exception {
        signInWithRobots("1234");
        MediaPlayer phone = phonePlayerFor("/audio/1002");
        // The story list for album 201, opened with the extras the album screen uses.
        Intent album = new Intent(app, YLStoryContentListActivity.class).putExtra("album", "月亮故事")
                .putExtra("albumId", "201");
        YLStoryContentListActivity list = Robolectric.buildActivity(YLStoryContentListActivity.class, album)
                .setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // The album's three rows must be loaded before a row can be used.
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);

        // Row 1 is the second track, whose audio is /audio/1002; the play item in its row menu
        // opens the player, which plays it on the phone.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_more).performClick();
        shadowOf((Application) app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_play).performClick();
        YLMusicActivity player = Robolectric.buildActivity(YLMusicActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        idleUntil(phone::isPlaying);
        assertEquals(DataSource.toDataSource(cloud.url() + "/audio/1002"), shadowOf(phone).getDataSource());
        assertEquals("月亮姐姐的镜子", ((TextView) player.findViewById(R.id.text_title)).getText().toString());
    }

    @Test
    public void playListChangeLoadsThePageOfTheNewTrackAndPullsTheEarlierOne() throws Exception {
        signInWithRobots("1234");
        YLMusicActivity player = openPlayer(false);
        player.findViewById(R.id.img_right).performClick();
        waitForListSize(player, 0);

        // Track 1333 is the 33rd of album 204, past the first page of 30. The list loads the page
        // that holds it, rows 31 to 35, which is 5 rows with the playing one at index 2.
        playOnRobot(1333, "204");
        waitForTitle(player, "成语故事第33集");
        waitForListSize(player, 5);
        assertTrue(isHighlighted(player, 2));
        player.mMusicPopBottom.getContentView().findViewById(R.id.tvCancel).performClick();
        player.findViewById(R.id.img_right).performClick();
        // A downward drag loads the earlier page in front: 30 + 5 = 35 rows, and the playing track
        // moves from index 2 to index 32.
        pull(player.mRefreshView, 400);
        waitForListSize(player, 35);
        assertTrue(isHighlighted(player, 32));
    }

    @Test
    public void offlineRobotsAreRefusedAndShownStopped() throws Exception {
        signInWithRobots("1234", "9012");
        playOnRobot(1001, "201");
        YLMusicActivity player = openPlayer(true);
        waitForTitle(player, "月亮船");

        // Waits until the stored device statuses include the offline robot, so the picker knows
        // its state when it is tapped.
        idleUntil(() -> SharedPreferencesUtils.getDeviceStatus(app).contains("KR0003C9"));
        pickTarget(player, "小橙");
        assertEquals(app.getString(R.string.device_off_line), ShadowToast.getTextOfLatestToast());
        // The refusal leaves robot A current.
        assertEquals(ROBOT, SharedPreferencesHelper.getUdId(app));
        // the button shows stopped until the player's status answer: see it playing first, then stopped
        idleUntil(() -> drawable(player, R.id.icon_music_stop) == R.drawable.yl_icon_music_start_selector);
        cloud.setOnline(ROBOT, false);
        idleUntil(() -> drawable(player, R.id.icon_music_stop) == R.drawable.yl_icon_music_stop_selector);
        // With the robot offline, next fails with the request error, and the robot's history still
        // starts with 1001, so no command got through.
        player.findViewById(R.id.icon_music_next).performClick();
        idleUntil(() -> app.getString(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1001, cloud("getHistoryList", "udid", ROBOT).getAsJsonArray("result").get(0)
                .getAsJsonObject().get("id").getAsLong());
        // Opening the player again while the robot is offline shows the offline toast.
        openPlayer(false);
        idleUntil(() -> app.getString(R.string.device_off_line).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void heartFollowsTheCloudsAnswer() throws Exception {
        signInWithRobots("1234");
        playOnRobot(1001, "201");
        YLMusicActivity player = openPlayer(true);
        waitForTitle(player, "月亮船");

        // The favourite is added and then removed at the cloud without the player's knowledge, so
        // the heart on screen is stale both times.
        String info = "{\"fID\":1001,\"uid\":\"" + ROBOT + "\"}";
        cloud("addFavorite", "info", info);
        // The track is already a favourite at the cloud, and the tap still ends with the filled
        // heart.
        player.findViewById(R.id.iv_fav).performClick();
        waitForHeart(player, R.drawable.yl_icon_music_fav_select);
        cloud("deleteFavorite", "info", info);
        // After the cloud has dropped the favourite, the tap is answered with the cloud's
        // not-favourited message and the heart stays filled.
        player.findViewById(R.id.iv_fav).performClick();
        idleUntil(() -> "未收藏该节目".equals(ShadowToast.getTextOfLatestToast()));
        waitForHeart(player, R.drawable.yl_icon_music_fav_select);
    }

    @Test
    public void heartWithoutARobotAsksToBindOne() throws Exception {
        // Signed in with no robot bound.
        YLTestCloud.signIn(cloud, "13800000901", "secret9");
        openPlayer(false).findViewById(R.id.iv_fav).performClick();
        // Checked at once after the tap, so the refusal is made on the device.
        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Signs in, binds the robots straight at the cloud and opens home, which makes the first one current. */
    private void signInWithRobots(String... codes) throws Exception {
        YLTestCloud.signIn(cloud, "13800000901", "secret9");
        for (String code : codes) {
            // Each code is bound at the cloud directly, with no screen involved.
            cloud("bindDevice", "code", code);
        }
        // Building home is what makes the first bound robot current; the wait below ends once a
        // udid is stored.
        Robolectric.buildActivity(YLHomeActivity.class).setup();
        idleUntil(() -> !SharedPreferencesHelper.getUdId(app).isEmpty());
        // home's first loads answered: none of them can land after the robot's state is changed at the cloud
        YLTestCloud.idleUntilAnswered();
    }

    /** Asks the cloud as the app does: the session and these fields (values in [ ] or { } are JSON). */
    private JsonObject cloud(String method, String... fields) throws Exception {
        JsonObject body = new JsonObject();
        // fields are name, value pairs; an odd count makes fields[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            // A value starting with [ or { is parsed as JSON, so "[{\"udid\":...}]" becomes an
            // array; any other value, numbers such as "1001" included, is sent as a string.
            if (fields[i + 1].startsWith("[") || fields[i + 1].startsWith("{")) {
                body.add(fields[i], JsonParser.parseString(fields[i + 1]));
            } else {
                body.addProperty(fields[i], fields[i + 1]);
            }
        }
        return YLTestCloud.call(cloud, method, body);
    }

    /** The robot starts a story of an album (its queue is the album), as if asked from another phone. */
    private void playOnRobot(long fid, String albumId) throws Exception {
        // plType 5 is also the value openPlayer passes after a play.
        cloud("playNew", "udid", ROBOT, "fID", String.valueOf(fid), "albumId", albumId, "plType", "5");
    }

    private JsonObject favourites() throws Exception {
        // result maps robot udids to arrays; when the robot has an entry only its first favourite
        // is returned, else the empty result itself, which prints as "{}".
        JsonObject result = cloud("getCollection", "uid", "[\"" + ROBOT + "\"]").getAsJsonObject("result");
        return result.has(ROBOT) ? result.getAsJsonArray(ROBOT).get(0).getAsJsonObject() : result;
    }

    /** The player as a story list opens it after a play on the robot (afterPlay), or as the story tab's icon does. */
    private YLMusicActivity openPlayer(boolean afterPlay) {
        if (service == null) {
            serveMusicPlayService();
        }
        Intent intent = new Intent(app, YLMusicActivity.class);
        if (afterPlay) {
            intent.putExtra("plType", 5).putExtra("music_avatar", cloud.url() + "/image/seed/moon.png");
        } else {
            intent.putExtra("isCP", false);
        }
        return Robolectric.buildActivity(YLMusicActivity.class, intent).setup().get();
    }

    /** Robolectric binds no real service: the player gets the binder of a created MusicPlayService. */
    private void serveMusicPlayService() {
        // onBind(null) gives the binder that the shadow then returns to any bindService call for
        // MusicPlayService's component name.
        service = Robolectric.buildService(MusicPlayService.class).create().get();
        shadowOf((Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayService.class), service.onBind(null));
    }

    /** The MediaPlayer that MusicPlayService makes, which finds this media of the cloud. */
    private MediaPlayer phonePlayerFor(String path) {
        // MediaInfo(600000, 0) gives this source a 600,000 ms (10 minute) duration and no
        // preparation delay, so the shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cloud.url() + path),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        List<MediaPlayer> created = new ArrayList<>();
        // The create listener records each MediaPlayer made from here on. created.get(0) takes for
        // granted that the service made one while being created, or it throws
        // IndexOutOfBoundsException.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        serveMusicPlayService();
        return created.get(0);
    }

    private static void waitForTitle(YLMusicActivity player, String title) throws Exception {
        idleUntil(() -> title.equals(((TextView) player.findViewById(R.id.text_title)).getText().toString()));
    }

    private static void waitForListSize(YLMusicActivity player, int size) throws Exception {
        // The adapter's count and the header must agree: for 35 rows the header has to contain
        // "35首".
        idleUntil(() -> player.mLvMusic.getAdapter() != null && player.mLvMusic.getAdapter().getCount() == size
                && player.mTvTitle.getText().toString().contains(size + "首"));
    }

    private static void waitForHeart(YLMusicActivity player, int heart) throws Exception {
        idleUntil(() -> drawable(player, R.id.iv_fav) == heart);
    }

    private static int drawable(YLMusicActivity player, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so tests compare
        // it with R.drawable ids.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean isHighlighted(YLMusicActivity player, int row) {
        View view = player.mLvMusic.getAdapter().getView(row, null, player.mLvMusic);
        // A row counts as the playing track when its play icon is visible.
        return view.findViewById(R.id.imPlayIcon).getVisibility() == View.VISIBLE;
    }

    /** Picks the row of this name in the player's target picker, reopening it until the robots' names are in. */
    private static void pickTarget(YLMusicActivity player, String name) throws Exception {
        // A one-element array lets the lambda hand the found row back out.
        View[] row = new View[1];
        idleUntil(() -> {
            // Each try opens the picker and looks for the name; if it is missing, the picker is
            // dismissed and false returned, so idleUntil tries again until the robots' names have
            // loaded.
            player.findViewById(R.id.iv_play_type).performClick();
            ListView devices = (ListView) player.mSelectPopBottom.getContentView().findViewById(R.id.lv_device);
            for (int i = 0; i < devices.getAdapter().getCount(); i++) {
                row[0] = devices.getAdapter().getView(i, null, devices);
                if (name.equals(((TextView) row[0].findViewById(R.id.name)).getText().toString())) {
                    return true;
                }
            }
            player.mSelectPopBottom.dismiss();
            return false;
        });
        row[0].findViewById(R.id.rl_info).performClick();
    }

    /** A finger drawn down (dy > 0) or up the pull container. */
    private static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 500, moves to 500 + dy/2 and then 500 + dy, and lifts, 10 ms
        // apart; dy -400 ends at y 300, dy 400 at y 900.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 500 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 500 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
    }

    @Test
    public void heartWorksWhenTheRobotPlaysATrackPastTheLoadedPage() throws Exception {
        signInWithRobots("1234");
        // 1330 is the 30th track, the last row of the first page of 30.
        playOnRobot(1330, "204");
        YLMusicActivity player = openPlayer(true);
        waitForTitle(player, "成语故事第30集");
        player.findViewById(R.id.img_right).performClick();
        waitForListSize(player, 30);

        // Command 1 at the cloud moves the robot on to the 31st track, which is not among the
        // loaded rows; the heart must still work for it.
        cloud("operateMusic", "udid", ROBOT, "command", "1");
        waitForTitle(player, "成语故事第31集");
        player.findViewById(R.id.iv_fav).performClick();
        waitForHeart(player, R.drawable.yl_icon_music_fav_select);
    }
}

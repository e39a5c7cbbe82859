/*
 * Tests run the story catalogue screens against a fresh cloud per test, with a signed-in account
 * and a bound robot. YLStorySortListActivity lists a category's albums, caches them in
 * YLKARDBHelper under that category, and shows the cache when the cloud refuses.
 * YLStoryAlbumCollectionActivity shows albums in one list and the tapped album's contents in
 * another. YLStoryContentListActivity pages an album's stories and plays a tapped one on the
 * robot, or refuses with a toast when the robot is offline or none is bound. The started helper
 * checks which screen each tap opened and consumes that intent.
 */
package com.brinelor.robot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.YLTestCloud;
import com.brinelor.robot.dao.YLKARDBHelper;
import com.unisound.unikar.cloud.CloudStandIn;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C3, C4, C5: a category's albums, an album collection, an album's stories played on the robot. */
@RunWith(RobolectricTestRunner.class)
public class YLStoryContentListActivityTest {

    /**
     * Robot id bound in the tests that play; the last-played item and playing flag are read at the
     * cloud for this id.
     */
    private static final String ROBOT = "KR0001A7";

    private CloudStandIn cloud;
    /**
     * Application context used by the database helper, the preference helpers and the intents
     * built below.
     */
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
    public void categoryListsItsAlbumsCachesThemAndOpensOne() throws Exception {
        YLTestCloud.signInWithRobot(cloud, "13800000311", "1234", ROBOT, "kar-robot-a");
        YLStorySortListActivity sort = openCategory("睡前故事");
        final ListView list = (ListView) sort.findViewById(R.id.listView);
        // The cache is checked right after loading: two albums stored under the subcategory key
        // for this category.
        YLTestCloud.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("月亮故事", YLTestLists.rowText(list, 0, R.id.tvName));
        assertEquals("3首", YLTestLists.rowText(list, 0, R.id.tv_num));
        assertEquals(2, YLKARDBHelper.newInstance(app).queryTagContentByCondition("subcategory", "睡前故事").size());

        // Row 1 is the second album; its name and id reach the album screen as extras.
        list.performItemClick(YLTestLists.row(list, 1), 1, 1);
        Intent album = started(sort, YLStoryContentListActivity.class);
        assertEquals("森林童话", album.getStringExtra("album"));
        assertEquals("203", album.getStringExtra("albumId"));

        // another category opened: its albums are cached beside the first one's
        final ListView other = (ListView) openCategory("儿歌").findViewById(R.id.listView);
        YLTestCloud.idleUntil(() -> other.getAdapter().getCount() == 1);
        // Loading another category must leave the first category's two cached rows in place.
        assertEquals(2, YLKARDBHelper.newInstance(app).queryTagContentByCondition("subcategory", "睡前故事").size());

        // opened again while the cloud refuses: the cached albums show, and the refusal
        SharedPreferencesHelper.setAccessToken(app, "expired");
        ListView cached = (ListView) openCategory("睡前故事").findViewById(R.id.listView);
        YLTestCloud.idleUntil(() -> ShadowToast.showedToast("登录已失效，请重新登录"));
        // Read after the toast, so the cached rows were shown even though the request was refused.
        assertEquals(2, cached.getAdapter().getCount());
    }

    @Test
    public void albumCollectionShowsAlbumsOnTheLeftAndTheirContentsOnTheRight() throws Exception {
        YLTestCloud.signInWithRobot(cloud, "13800000312", "1234", ROBOT, "kar-robot-a");
        YLStoryAlbumCollectionActivity collection = Robolectric.buildActivity(YLStoryAlbumCollectionActivity.class,
                new Intent(app, YLStoryAlbumCollectionActivity.class).putExtra("album", "故事分类")
                        .putExtra("type", "subcategory")).setup().get();
        final ListView albums = (ListView) collection.findViewById(R.id.lv_album);
        final ListView contents = (ListView) collection.findViewById(R.id.lv_album_content);
        // The contents list fills only after the first album's contents arrive, so the test waits
        // on it rather than on the albums list.
        YLTestCloud.idleUntil(() -> contents.getAdapter() != null && contents.getAdapter().getCount() == 2);
        assertEquals(2, albums.getAdapter().getCount());
        assertEquals("月亮故事", YLTestLists.rowText(contents, 0, R.id.tvName));

        // Tapping the second album swaps the right-hand list to that album's single item.
        albums.performItemClick(YLTestLists.row(albums, 1), 1, 1);
        YLTestCloud.idleUntil(() -> contents.getAdapter().getCount() == 1);
        // The tap target is the groups view inside the row, not the row itself.
        YLTestLists.row(contents, 0).findViewById(R.id.groups).performClick();
        Intent album = started(collection, YLStoryContentListActivity.class);
        assertEquals("晚安儿歌", album.getStringExtra("album"));
        assertEquals("202", album.getStringExtra("albumId"));
    }

    @Test
    public void albumPagesItsStoriesAndPlaysOneOnTheRobot() throws Exception {
        YLTestCloud.signInWithRobot(cloud, "13800000313", "1234", ROBOT, "kar-robot-a");
        YLStoryContentListActivity stories = openAlbum("成语故事", "204");
        final ListView list = (ListView) stories.findViewById(R.id.listView);
        YLTestCloud.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        // The header shows the album's total of 35 while the list holds only the first 20.
        assertEquals("35首", ((TextView) stories.findViewById(R.id.tv_num)).getText().toString());
        YLTestLists.pullUp(list);
        YLTestCloud.idleUntil(() -> list.getAdapter().getCount() == 35);

        // Row 33 lies on the second page loaded by the pull-up.
        list.performItemClick(YLTestLists.row(list, 33), 33, 33);
        Intent player = started(stories, YLMusicActivity.class);
        assertEquals(5, player.getIntExtra("plType", 0));
        assertEquals("cover", player.getStringExtra("music_avatar"));
        // Checked at the cloud: the robot's last-played item and its playing flag.
        assertEquals(1334, YLTestCloud.lastPlayed(cloud, ROBOT));
        assertEquals(1, YLTestCloud.robotStatus(cloud, ROBOT).get("playing").getAsInt());
    }

    @Test
    public void albumRowIsRefusedWithTheRobotOfflineOrWithoutARobot() throws Exception {
        YLTestCloud.signInWithRobot(cloud, "13800000315", "9012", "KR0003C9", "kar-robot-c");
        YLStoryContentListActivity stories = openAlbum("月亮故事", "201");
        final ListView list = (ListView) stories.findViewById(R.id.listView);
        // Waits until the device status stored in preferences names this robot, so the app already
        // knows it is offline before the tap.
        YLTestCloud.idleUntil(() -> list.getAdapter() != null
                && SharedPreferencesUtils.getDeviceStatus(app).contains("KR0003C9"));
        list.performItemClick(YLTestLists.row(list, 0), 0, 0);
        // No wait here: the refusal comes at once from the stored status.
        assertEquals("设备已离线", ShadowToast.getTextOfLatestToast());

        // not known offline here: the cloud refuses the play
        SharedPreferencesUtils.setDeviceStatus(app, "");
        ShadowToast.reset();
        list.performItemClick(YLTestLists.row(list, 1), 1, 1);
        YLTestCloud.idleUntil(() -> "设备已离线".equals(ShadowToast.getTextOfLatestToast()));

        // With no robot id stored, the tap is refused before any request is made, and none of the
        // three taps has opened a screen.
        SharedPreferencesHelper.setUdId(app, "");
        list.performItemClick(YLTestLists.row(list, 2), 2, 2);
        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(stories).getNextStartedActivity());
    }

    // ---- helpers ----

    private YLStorySortListActivity openCategory(String album) {
        return Robolectric.buildActivity(YLStorySortListActivity.class,
                new Intent(app, YLStorySortListActivity.class).putExtra("album", album)).setup().get();
    }

    private YLStoryContentListActivity openAlbum(String album, String albumId) {
        // The url extra reaches the player as music_avatar, which the play test asserts as cover.
        return Robolectric.buildActivity(YLStoryContentListActivity.class,
                new Intent(app, YLStoryContentListActivity.class).putExtra("album", album)
                        .putExtra("url", "cover").putExtra("albumId", albumId)).setup().get();
    }


    /** Waits for the next screen started and checks it is the one expected. */
    private static Intent started(Activity from, Class<?> screen) throws Exception {
        // Peeking waits without consuming the intent; getNextStartedActivity then removes it, so
        // the next call sees only screens started later.
        YLTestCloud.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}

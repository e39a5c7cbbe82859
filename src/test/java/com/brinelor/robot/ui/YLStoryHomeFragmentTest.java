/*
 * Tests drive the story tab of YLHomeActivity against a fresh cloud per test. openHome signs in,
 * binds a robot, builds home, and waits until home has chosen a current robot and its first
 * requests are answered. It then discards the screens already started, so each later started call
 * sees only what the test's own taps open. Favourites and plays are set up by calling the cloud
 * directly through YLTestCloud, and assertions read both the views and the cloud. The tests cover
 * the tab's pager, the recommended page and its cache, favourites with paging and removal, the
 * play history, and answers that arrive after home is destroyed or recreated.
 */
package com.brinelor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.YLTestCloud;
import com.brinelor.robot.adapter.YLAlbumAdapter;
import com.brinelor.robot.dao.YLKARDBHelper;
import com.brinelor.robot.model.YLSectionModel;
import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C1, C2, C6, C7: the story tab of home and its recommended, favourites and history pages. */
@RunWith(RobolectricTestRunner.class)
public class YLStoryHomeFragmentTest {

    /**
     * Robot bound by openHome through the code 1234 in most tests; every favourite, play and
     * status request below is made for this id.
     */
    private static final String ROBOT = "KR0001A7";

    private CloudStandIn cloud;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can pause, resume, destroy or recreate home after openHome.
     */
    private ActivityController<YLHomeActivity> controller;
    private YLHomeActivity home;

    @Before
    public void setUp() throws Exception {
        cloud = YLTestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void storyTabShowsFourPagesSearchAndThePlayingIcon() throws Exception {
        openHome("13800000301", "1234");
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_story);
        // The history tab selects index 3, the last of the four pages.
        assertEquals(4, pager.getAdapter().getCount());
        home.findViewById(R.id.tv_history).performClick();
        assertEquals(3, pager.getCurrentItem());
        home.findViewById(R.id.iv_search).performClick();
        started(YLSearchActivity.class);

        // the robot starts playing: back on the tab, the status icon follows
        playOnRobot(1001, "7");
        controller.pause().resume();
        final ImageView status = (ImageView) home.findViewById(R.id.iv_status);
        // Compares the resource the icon's drawable was created from, which is the only way the
        // playing state shows here.
        YLTestCloud.idleUntil(() -> shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.yl_home_music_playing);
        status.performClick();
        Intent player = started(YLMusicActivity.class);
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(player.getBooleanExtra("isCP", true));
    }

    @Test
    public void recommendedShowsBannerCategoriesAndSectionsCachesThemAndPlaysATile() throws Exception {
        openHome("13800000302", "1234");
        final ViewGroup banner = (ViewGroup) home.findViewById(R.id.home_viewpager);
        final ViewGroup categories = (ViewGroup) home.findViewById(R.id.ll_module);
        final ListView sections = (ListView) home.findViewById(R.id.lv_album);
        // Banner, categories and sections load separately, so the test waits for all of them
        // together.
        YLTestCloud.idleUntil(() -> banner.getChildCount() == 2 && categories.getChildCount() == 2
                && sections.getAdapter() != null && sections.getAdapter().getCount() == 2);
        // Banners and categories are stored in the local database by type, two of each.
        assertEquals(2, YLKARDBHelper.newInstance(app).queryTagContentByType("banner").size());
        assertEquals(2, YLKARDBHelper.newInstance(app).queryTagContentByType("category").size());

        // Each started call consumes its intent, so the check for the next tap cannot match an
        // earlier screen.
        categories.getChildAt(0).findViewById(R.id.rl_info).performClick();
        assertEquals("睡前故事", started(YLStorySortListActivity.class).getStringExtra("album"));
        home.findViewById(R.id.rl_help).performClick();
        started(YLWebActivity.class);
        // The second section's title opens the collection, and the first tile of the first section
        // opens album 201.
        YLTestLists.row(sections, 1).findViewById(R.id.rl_album_title).performClick();
        assertEquals("故事分类", started(YLStoryAlbumCollectionActivity.class).getStringExtra("album"));
        ((ViewGroup) YLTestLists.row(sections, 0).findViewById(R.id.gv_album)).getChildAt(0).findViewById(R.id.rl_info).performClick();
        assertEquals("201", started(YLStoryContentListActivity.class).getStringExtra("albumId"));

        // a banner of depth 0 plays its album on the robot, then opens the player
        bannerPage(banner, "晚安儿歌").performClick();
        Intent player = started(YLMusicActivity.class);
        assertEquals(7, player.getIntExtra("plType", 0));
        // Both checks are made at the cloud: the robot is playing, and 1101 was the last item it
        // played.
        assertEquals(1, YLTestCloud.robotStatus(cloud, ROBOT).get("playing").getAsInt());
        assertEquals(1101, YLTestCloud.lastPlayed(cloud, ROBOT));
    }

    @Test
    public void recommendedShowsItsCacheWhenTheCloudRefuses() throws Exception {
        // Signs in without binding a robot, and the recommended page is hosted on its own rather
        // than inside home.
        YLTestCloud.signIn(cloud, "13800000305", "secret3");
        final ViewGroup banner = (ViewGroup) recommended().findViewById(R.id.home_viewpager);
        YLTestCloud.idleUntil(() -> banner.getChildCount() == 2);

        // The second host is built after the token has been made unacceptable. Both refusal toasts
        // must show, and the page must still show the two banners and two categories cached by the
        // first host.
        SharedPreferencesHelper.setAccessToken(app, "expired");
        FragmentActivity again = recommended();
        YLTestCloud.idleUntil(() -> ShadowToast.showedToast("登录已失效，请重新登录")
                && ShadowToast.showedToast("请求失败，请稍后重试"));
        assertEquals(2, ((ViewGroup) again.findViewById(R.id.home_viewpager)).getChildCount());
        assertEquals(2, ((ViewGroup) again.findViewById(R.id.ll_module)).getChildCount());
    }

    @Test
    public void favouritesPageThroughPlayOneAndRemoveOne() throws Exception {
        openHome("13800000303", "1234");
        // Favourite 1001 plus 21 more from 1301 to 1321 makes 22 in all.
        favourite(1001);
        for (long fid = 1301; fid <= 1321; fid++) {
            favourite(fid);
        }
        home.findViewById(R.id.tv_collection).performClick();
        final ListView list = (ListView) home.findViewById(R.id.listView);
        // The first page shows 20 rows, and the pull-up brings in the remaining 2.
        YLTestCloud.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        YLTestLists.pullUp(list);
        YLTestCloud.idleUntil(() -> list.getAdapter().getCount() == 22);
        assertEquals("月亮船", YLTestLists.rowText(list, 21, R.id.title));

        list.performItemClick(YLTestLists.row(list, 0), 0, 0);
        // Row 0 played 1321, so the list is newest first and row 21 holds 1001.
        assertEquals(3, started(YLMusicActivity.class).getIntExtra("plType", 0));
        assertEquals(1321, YLTestCloud.lastPlayed(cloud, ROBOT));

        // Removing row 21 leaves 21 rows. Skipping 20 at the cloud then leaves one favourite,
        // 1301, which shows that 1001 was the one removed.
        removeRow(list, 21);
        YLTestCloud.idleUntil(() -> list.getAdapter().getCount() == 21);
        JsonArray rest = favourites(20);
        assertEquals(1, rest.size());
        assertEquals(1301, rest.get(0).getAsJsonObject().get("fID").getAsLong());
    }

    @Test
    public void favouriteRemovalRefusedKeepsItsRowAndTheLastRemovalShowsTheEmptyView() throws Exception {
        openHome("13800000306", "1234");
        favourite(1001);
        favourite(1002);
        home.findViewById(R.id.tv_collection).performClick();
        final ListView list = (ListView) home.findViewById(R.id.listView);
        YLTestCloud.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // removed meanwhile from another phone: the cloud refuses
        JsonObject info = new JsonObject();
        info.addProperty("uid", ROBOT);
        info.addProperty("fID", 1002);
        JsonObject body = new JsonObject();
        body.add("info", info);
        YLTestCloud.call(cloud, "deleteFavorite", body);
        removeRow(list, 0);
        YLTestCloud.idleUntil(() -> "未收藏该节目".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getCount());

        // Pausing and resuming reloads from the cloud, which drops the row already deleted there.
        controller.pause().resume();
        YLTestCloud.idleUntil(() -> list.getAdapter().getCount() == 1);
        removeRow(list, 0);
        // The empty view is looked up two levels above the list.
        final View empty = ((View) list.getParent().getParent()).findViewById(R.id.rl_nothing);
        YLTestCloud.idleUntil(() -> empty.isShown());
        // The cloud holds no favourites either.
        assertEquals(0, favourites(0).size());
    }

    @Test
    public void historyPagesThroughTheRobotsPlaysAndPlaysOne() throws Exception {
        openHome("13800000304", "1234");
        for (long fid = 1301; fid <= 1330; fid++) {
            // Thirty plays from 1301 to 1330; the newest appears in row 0.
            playOnRobot(fid, "7");
        }
        home.findViewById(R.id.tv_history).performClick();
        final ListView list = (ListView) home.findViewById(R.id.lv_history);
        YLTestCloud.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 30);
        assertEquals("成语故事第30集", YLTestLists.rowText(list, 0, R.id.title));
        YLTestLists.pullUp(list);
        // The pull-up loads entries past the first 30, bringing the list to 33.
        YLTestCloud.idleUntil(() -> list.getAdapter().getCount() == 33);

        list.performItemClick(YLTestLists.row(list, 32), 32, 32);
        assertEquals(4, started(YLMusicActivity.class).getIntExtra("plType", 0));
        // Tapping the last row sends plType 4 to the player and plays 1101 on the robot.
        assertEquals(1101, YLTestCloud.lastPlayed(cloud, ROBOT));
    }

    // ---- helpers ----

    /** Signs in, binds the robots straight at the cloud and opens home, which makes the first one current. */
    private void openHome(String phone, String... codes) throws Exception {
        YLTestCloud.signIn(cloud, phone, "secret3");
        // Each code binds one robot at the cloud before home exists.
        for (String code : codes) {
            JsonObject bind = new JsonObject();
            bind.addProperty("code", code);
            YLTestCloud.call(cloud, "bindDevice", bind);
        }
        controller = Robolectric.buildActivity(YLHomeActivity.class).setup();
        home = controller.get();
        // The current robot's id stays empty in preferences until home has chosen one.
        YLTestCloud.idleUntil(() -> !SharedPreferencesHelper.getUdId(app).isEmpty());
        // the first loads answered: none of them can land after the robot's state is changed at the cloud
        YLTestCloud.idleUntilAnswered();
        // Drains every started intent already queued, so started sees only screens opened later.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // home itself, started by the login screen
        }
    }

    /** The recommended page in a plain host, as the story tab's pager holds it. */
    private static FragmentActivity recommended() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new YLStoryRecommendFragment()).commit();
        // commit only schedules the transaction; executing it here makes the fragment's views
        // exist before the host is returned.
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    private void playOnRobot(long fid, String plType) throws Exception {
        JsonObject play = new JsonObject();
        play.addProperty("udid", ROBOT);
        play.addProperty("fID", fid);
        play.addProperty("plType", plType);
        // Plays fid on the robot straight at the cloud, which changes its history and status
        // without going through the UI.
        YLTestCloud.call(cloud, "playNew", play);
    }

    private void favourite(long fid) throws Exception {
        JsonObject info = new JsonObject();
        info.addProperty("uid", ROBOT);
        info.addProperty("fID", fid);
        JsonObject body = new JsonObject();
        body.add("info", info);
        YLTestCloud.call(cloud, "addFavorite", body);
    }

    /** The robot's favourites after the first skipped. */
    private JsonArray favourites(int skipped) throws Exception {
        JsonObject body = new JsonObject();
        // cts is the number of favourites to skip, and uid is a one-element array holding the
        // robot.
        body.addProperty("cts", skipped);
        JsonArray uid = new JsonArray();
        uid.add(ROBOT);
        body.add("uid", uid);
        JsonObject result = YLTestCloud.call(cloud, "getCollection", body).getAsJsonObject("result");
        // A robot with no favourites has no key in the result, and that is read here as an empty
        // array.
        return result.has(ROBOT) ? result.getAsJsonArray(ROBOT) : new JsonArray();
    }

    /** The row's menu, then its removal. */
    private static void removeRow(ListView list, int position) {
        // Removal goes through the row's more button and then the collect item of the popup that
        // opens.
        YLTestLists.row(list, position).findViewById(R.id.iv_more).performClick();
        // The popup is taken as the application's latest one, so only the most recently opened
        // menu is reached.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_collect).performClick();
    }


    private static View bannerPage(ViewGroup banner, String name) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            View page = banner.getChildAt(i);
            if (name.equals(((TextView) page.findViewById(R.id.tv_name)).getText().toString())) {
                return page;
            }
        }
        // Fails the test with the missing name when no page shows it.
        throw new AssertionError("no banner " + name);
    }

    /** Waits for the next screen started and checks it is the one expected. */
    private Intent started(Class<?> screen) throws Exception {
        // Uses home's shadow, so it sees only screens started from home.
        YLTestCloud.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void removingAFavouriteAboveThePlayedOneKeepsItsHighlightAndALatePlayAnswerIsDropped() throws Exception {
        openHome("13800000307", "1234");
        favourite(1001);
        favourite(1002);
        favourite(1003);
        home.findViewById(R.id.tv_collection).performClick();
        final ListView list = (ListView) home.findViewById(R.id.listView);
        YLTestCloud.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Row 1 is played and then row 0, above it, is removed. The played title moves up to row 0
        // and keeps its play icon, and the other row has none.
        list.performItemClick(YLTestLists.row(list, 1), 1, 1);
        started(YLMusicActivity.class);
        String played = YLTestLists.rowText(list, 1, R.id.title);
        removeRow(list, 0);
        YLTestCloud.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals(played, YLTestLists.rowText(list, 0, R.id.title));
        assertEquals(View.VISIBLE, YLTestLists.row(list, 0).findViewById(R.id.imPlayIcon).getVisibility());
        assertEquals(View.GONE, YLTestLists.row(list, 1).findViewById(R.id.imPlayIcon).getVisibility());

        // past the fast-tap guard, a row is tapped and home is closed before the robot answers
        Thread.sleep(1000);
        list.performItemClick(YLTestLists.row(list, 1), 1, 1);
        // Home is destroyed right after the tap, and idleUntilAnswered delivers the robot's answer
        // late. The test passes only if nothing throws while it arrives.
        controller.pause().stop().destroy();
        YLTestCloud.idleUntilAnswered();
    }

    @Test
    public void aSectionWithNoTagListIsShownAndOpensTheSortList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YLSectionModel section = new YLSectionModel();
        section.setName("新栏目");
        section.setColumns(2);
        // The adapter is built directly with one section that has a name and two columns but no
        // tag list, and a width of 1080. getView, with no view to reuse, builds the row.
        View row = new YLAlbumAdapter(host, Collections.singletonList(section), 1080).getView(0, null, new ListView(host));
        row.findViewById(R.id.rl_album_title).performClick();
        assertEquals(YLStorySortListActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyRowTappedThenHomeLeftBeforeThePlayAnswersOpensNothing() throws Exception {
        openHome("13800000307", "1234");
        home.findViewById(R.id.tv_history).performClick();
        final ListView list = (ListView) home.findViewById(R.id.lv_history);
        YLTestCloud.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(YLTestLists.row(list, 0), 0, 0);
        // Home is destroyed before the play answers; once the answer arrives, no player may have
        // been started.
        controller.pause().stop().destroy();
        YLTestCloud.idleUntilAnswered();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void storyTabOfARecreatedHomeShowsOnlyItsOwnPages() throws Exception {
        openHome("13800000308", "1234");
        // recreate keeps the controller but replaces the activity, so home is read from it again.
        controller.recreate();
        home = controller.get();
        YLTestCloud.idleUntilAnswered();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_story);
        // Counts the pager's child views rather than its adapter's pages, so pages left from the
        // old instance would raise the count.
        assertEquals(3, pager.getChildCount());
        home.findViewById(R.id.tv_history).performClick();
        YLTestCloud.idleUntil(() -> home.findViewById(R.id.lv_history) != null);
        assertEquals(3, pager.getCurrentItem());
    }
}

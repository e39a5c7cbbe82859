/*
 * Drives the alarm list, the alarm editor and the ringtone picker under Robolectric against a
 * cloud that is started before each test and stopped after it. Each test first signs in and binds
 * a robot at the cloud. It then seeds alarms with the cloud's addAlarm call and opens activities
 * with the robot's udid as the "udid" extra. It clicks their views and checks both the shown text
 * and what searchAlarmByUdid returns. Every request body is built from the access token the
 * sign-in stored, so signInWithRobot must come before any other helper. Cloud answers arrive
 * asynchronously, so checks wait through idleUntil instead of asserting right after a click.
 */
package com.brinelor.robot.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brinelor.robot.R;
import com.brinelor.robot.YLTestCloud;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.unikar.cloud.CloudStandIn;
import com.unisound.unikar.karlibrary.service.MusicPlayService;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import static com.brinelor.robot.YLTestCloud.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs C14..C16: a robot's alarms, their editor and the ringtone picker. */
@RunWith(RobolectricTestRunner.class)
public class YLAlarmClockTest {

    /**
     * Udid of the robot under test. It goes into every request body and every activity intent, so
     * the screens and the test's own cloud queries address the same robot's alarms.
     */
    private static final String ROBOT = "KR0001A7";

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
    public void listShowsAlarmsSwitchesOneOffAndDeletesInEditMode() throws Exception {
        signInWithRobot();
        // Seeds one weekday alarm (weekList 1 to 5) and one one-off alarm (empty weekList), both
        // for tomorrow, so both are open and lie in the future.
        addAlarm(day(1) + " 07:30:00", "[1,2,3,4,5]", "起床");
        addAlarm(day(1) + " 21:00:00", "[]", "睡觉");
        YLAlarmClockMgActivity list = openList();
        waitForRows(list.mLvAlarmContent, 2);
        // A row joins the time, the morning/afternoon marker, the day text and the label; weekList
        // 1 to 5 is shown as workdays.
        assertEquals("07:30 上午 工作日 起床", rowText(list, 0));
        // 21:00 is shown on the 12-hour clock as 09:00 with the afternoon marker, and an empty
        // weekList is shown as ringing only once.
        assertEquals("09:00 下午 只响一次 睡觉", rowText(list, 1));
        // An open alarm in the future shows a countdown ending in the rings-after wording, not the
        // closed text.
        assertTrue(countdown(list, 0).endsWith("后响铃"));

        // Switching the first row off must reach the cloud: the countdown turns to the closed text
        // and the stored isOpen becomes 0.
        row(list, 0).findViewById(R.id.iv_alarm_switch).performClick();
        idleUntil(() -> "未开启".equals(countdown(list, 0)));
        assertEquals(0, alarm(0).get("isOpen").getAsInt());

        // img_right enters edit mode. In that mode each row's ll_delete removes the row from the
        // adapter at once, before any cloud call, and text_right then confirms.
        list.findViewById(R.id.img_right).performClick();
        row(list, 1).findViewById(R.id.ll_delete).performClick();
        assertEquals(1, list.mLvAlarmContent.getAdapter().getCount());
        list.findViewById(R.id.text_right).performClick();
        // the row is gone from the list already: wait for the cloud's answer to the removal and the reload after it
        idleUntil(() -> list.findViewById(R.id.text_right).getVisibility() == View.GONE);
        YLTestCloud.idleUntilAnswered();
        waitForRows(list.mLvAlarmContent, 1);
        // Only the weekday alarm is left at the cloud, and it keeps its label.
        assertEquals(1, alarms().size());
        assertEquals("起床", alarm(0).get("label").getAsString());
    }

    @Test
    public void emptyListOffersToAddAndFollowsTheRobotsAlarms() throws Exception {
        signInWithRobot();
        // Home is set up before the list; the push noted further down, not any call from this
        // test, is what reloads the list after addAlarm.
        Robolectric.buildActivity(YLHomeActivity.class).setup();
        YLAlarmClockMgActivity list = openList();
        idleUntil(() -> list.findViewById(R.id.ll_alarm_no_data).getVisibility() == View.VISIBLE);
        // An empty list is not an error: the no-data panel shows and no toast is raised.
        assertNull(ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.btnAlarmClockMusicNoData).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(YLAlarmClockEditerActivity.class.getName(), add.getComponent().getClassName());
        // The add button passes the robot's udid on to the editor, so a new alarm lands on this
        // robot.
        assertEquals(ROBOT, add.getStringExtra("udid"));

        // Another family member sets a one-off alarm that has already rung: the push reloads the list, shown off.
        addAlarm(day(-1) + " 06:00:00", "[]", "旧闹钟");
        waitForRows(list.mLvAlarmContent, 1);
        // The one-off ring time is yesterday, so the row shows the closed text although addAlarm
        // stored isOpen as 1.
        assertEquals("未开启", countdown(list, 0));
        // the cloud holds it open already: what the switch sends is the ring time moved on to tomorrow (the app reads
        // the clock between the two readings of the test: either day, should midnight pass)
        String before = alarm(0).get("expireTime").getAsString();
        String tomorrow = day(1);
        row(list, 0).findViewById(R.id.iv_alarm_switch).performClick();
        // isOpen is 1 at the cloud both before and after the click, so only the changed expireTime
        // shows that the switch was sent.
        idleUntil(() -> !alarm(0).get("expireTime").getAsString().equals(before));
        String moved = alarm(0).get("expireTime").getAsString();
        assertTrue(moved, moved.equals(tomorrow + " 06:00:00") || moved.equals(day(1) + " 06:00:00"));
        assertEquals(1, alarm(0).get("isOpen").getAsInt());
    }

    @Test
    public void createsAnAlarmWithTimeRepeatDaysLabelAndRing() throws Exception {
        signInWithRobot();
        YLAlarmClockMgActivity list = openList();
        // iv_create starts the editor; the intent is kept so that the editor's result can be
        // handed back to the list later.
        list.findViewById(R.id.iv_create).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        YLAlarmClockEditerActivity editor = openEditor(add);
        // The editor loads its default ring name asynchronously; waiting for it keeps the saved
        // alarm from going out without ring id 1.
        waitForRing(editor, "清晨鸟鸣");

        // 07:05, or 19:05 in the 7 o'clock hour: the time picked is not the current minute
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 7 ? 19 : 7;
        TimePicker time = (TimePicker) editor.findViewById(R.id.tp_alarm_clock_edit);
        time.setHour(hour);
        time.setMinute(5);
        // Picker rows 0 and 2 are Monday and Wednesday. The editor shows them joined with "、" and
        // saves them as weekList [1,3], so the row index plus one is the stored weekday.
        pickDays(editor, 0, 2);
        assertEquals("周一、周三", text(editor, R.id.tv_alarm_clock_edite_time));
        confirm(editor, "上学");
        idleUntil(editor::isFinishing);

        // 1003 is the result code for a newly created alarm; in the tests below, an edit gives
        // 1001 and a delete gives 1004.
        assertEquals(1003, shadowOf(editor).getResultCode());
        JsonObject alarm = alarm(0);
        assertEquals("上学", alarm.get("label").getAsString());
        assertEquals("[1,3]", alarm.get("weekList").toString());
        assertEquals(1, alarm.get("ringAudioId").getAsInt());
        assertEquals("清晨鸟鸣", alarm.get("ringAudioName").getAsString());
        // The ring time carries the picked hour and minute: hour 7 gives " 07:05:" after the date.
        assertTrue(alarm.get("expireTime").getAsString().contains(String.format(" %02d:05:", hour)));
        // Handing the editor's result back to the list makes it reload, now showing the one new
        // row.
        shadowOf(list).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitForRows(list.mLvAlarmContent, 1);
    }

    @Test
    public void editsAndDeletesAnAlarmFromTheListsEditMode() throws Exception {
        signInWithRobot();
        addAlarm(day(1) + " 07:30:00", "[1,2,3,4,5]", "起床");
        YLAlarmClockMgActivity list = openList();
        waitForRows(list.mLvAlarmContent, 1);
        list.findViewById(R.id.img_right).performClick();
        // In edit mode a row tap opens the editor for that alarm instead of switching it.
        shadowOf(list.mLvAlarmContent).performItemClick(0);
        Intent edit = shadowOf(list).getNextStartedActivity();

        YLAlarmClockEditerActivity editor = openEditor(edit);
        // The editor comes up filled with the stored label.
        assertEquals("起床", text(editor, R.id.et_alarm_clock_edite_maker));
        confirm(editor, "早起");
        idleUntil(editor::isFinishing);
        assertEquals(1001, shadowOf(editor).getResultCode());
        assertEquals("早起", alarm(0).get("label").getAsString());
        // Changing only the label leaves the stored repeat days as they were.
        assertEquals("[1,2,3,4,5]", alarm(0).get("weekList").toString());

        // A second editor built from the same intent works on the same alarm, this time to delete
        // it.
        editor = openEditor(edit);
        editor.findViewById(R.id.btn_alarm_clock_delete).performClick();
        idleUntil(editor::isFinishing);
        assertEquals(1004, shadowOf(editor).getResultCode());
        assertEquals(0, alarms().size());
    }

    @Test
    public void emptyLabelIsRefusedAndSundayCountsAsTheNextRepeatDay() throws Exception {
        signInWithRobot();
        YLAlarmClockEditerActivity editor = openEditor(new Intent(app, YLAlarmClockEditerActivity.class)
                .putExtra("udid", ROBOT));
        waitForRing(editor, "清晨鸟鸣");
        // A label of spaces only counts as empty: a toast refuses it and nothing is saved, so the
        // alarm read later is the one created next.
        confirm(editor, "  ");
        assertEquals("闹钟标签不能为空", ShadowToast.getTextOfLatestToast());

        Calendar at = Calendar.getInstance();
        // Three hours from now. Near midnight this rolls into the next day, which nextRing still
        // handles.
        at.add(Calendar.HOUR_OF_DAY, 3);
        TimePicker time = (TimePicker) editor.findViewById(R.id.tp_alarm_clock_edit);
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMinute(at.get(Calendar.MINUTE));
        // Rows 0 and 6 tick Monday and Sunday.
        pickDays(editor, 0, 6);
        confirm(editor, "闹钟");
        idleUntil(editor::isFinishing);
        // The expected first ring is the next Monday or Sunday at the picked time that lies after
        // now, so Sunday must count as a repeat day, not only the days before it.
        Calendar ring = nextRing(at, Calendar.MONDAY, Calendar.SUNDAY);
        // Compared to the minute only, since the editor does not pick the stored seconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(ring.getTime()),
                alarm(0).get("expireTime").getAsString().substring(0, 16));

        YLAlarmClockMgActivity list = openList();
        waitForRows(list.mLvAlarmContent, 1);
        // Whole days until the ring, truncated: a ring 2 days and 5 hours away gives 2.
        long days = (ring.getTimeInMillis() - System.currentTimeMillis()) / (24 * 3600 * 1000L);
        String countdown = countdown(list, 0);
        // The countdown starts with the day count and "天" when the ring is a day or more away.
        // Without "天" the ring is under a day away and the expected count is 0.
        assertEquals(days, countdown.contains("天") ? Long.parseLong(countdown.substring(0, countdown.indexOf('天'))) : 0);
    }

    @Test
    public void ringtoneIsPreviewedAndPicked() throws Exception {
        signInWithRobot();
        // The phone's player is made and its service bound before the editor opens, so the preview
        // below plays through that player.
        MediaPlayer phone = phonePlayerFor(cloud.url() + "/ring/2");
        YLAlarmClockEditerActivity editor = openEditor(new Intent(app, YLAlarmClockEditerActivity.class)
                .putExtra("udid", ROBOT));
        waitForRing(editor, "清晨鸟鸣");

        editor.findViewById(R.id.rl_alarm_clock_bell).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        YLAlarmClockEditerMusicActivity rings = Robolectric.buildActivity(YLAlarmClockEditerMusicActivity.class, pick)
                .setup().get();
        ListView list = (ListView) rings.findViewById(R.id.lv_alarm_music_edit);
        waitForRows(list, 2);
        // Row 0, the alarm's current ring, starts with the selected mark.
        assertEquals(R.drawable.yl_device_icon_select2, ringMark(list, 0));
        // Tapping row 1 previews that ring on the phone: the player must start, with ring 2's
        // address at the cloud as its source.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_context).performClick();
        idleUntil(phone::isPlaying);
        assertEquals(DataSource.toDataSource(cloud.url() + "/ring/2"), shadowOf(phone).getDataSource());
        // The selected mark moves to the tapped row.
        assertEquals(R.drawable.yl_device_icon_select2, ringMark(list, 1));

        rings.findViewById(R.id.text_right).performClick();
        // text_right in the picker returns 1001 with the chosen ring; handed to the editor, the
        // result replaces the shown ring name.
        assertEquals(1001, shadowOf(rings).getResultCode());
        shadowOf(editor).receiveResult(pick, shadowOf(rings).getResultCode(), shadowOf(rings).getResultIntent());
        assertEquals("欢快儿歌", text(editor, R.id.tv_alarm_clock_edite_bell_name));
        // Saving the editor now stores ring id 2 and its name at the cloud.
        editor.findViewById(R.id.text_right).performClick();
        idleUntil(editor::isFinishing);
        assertEquals(2, alarm(0).get("ringAudioId").getAsInt());
        assertEquals("欢快儿歌", alarm(0).get("ringAudioName").getAsString());
    }

    // ---- helpers ----

    private void signInWithRobot() throws Exception {
        // Signs in first so that token() reads the access token this sign-in stored. bindDevice
        // then binds the robot with code 1234 to this account.
        YLTestCloud.signIn(cloud, "13800000903", "secret9");
        JsonObject bind = token();
        bind.addProperty("code", "1234");
        YLTestCloud.post(cloud, "bindDevice", bind);
    }

    private JsonObject token() {
        // Base body of each cloud call: the current access token and ROBOT. The token is read at
        // call time, so the call must follow a sign-in.
        JsonObject body = new JsonObject();
        body.addProperty("accessToken", SharedPreferencesHelper.getAccessToken(app));
        body.addProperty("udid", ROBOT);
        return body;
    }

    /** The date so many days from today, "yyyy-MM-dd". */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        // day(1) gives tomorrow's date and day(-1) yesterday's; Calendar.add rolls over the ends
        // of months and years.
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** An alarm set at the cloud, as another family member's phone would. */
    private void addAlarm(String expireTime, String weekList, String label) throws Exception {
        // The alarm JSON is built by joining strings. weekList goes in as raw JSON such as
        // "[1,3]", while expireTime and label go in as quoted strings, so neither may hold a
        // double quote. Every seeded alarm is open and uses ring 1.
        JsonObject body = token();
        body.add("alarm", JsonParser.parseString("{\"expireTime\":\"" + expireTime + "\",\"isOpen\":1,\"weekList\":"
                + weekList + ",\"label\":\"" + label + "\",\"ringAudioId\":1,\"ringAudioName\":\"清晨鸟鸣\"}"));
        YLTestCloud.post(cloud, "addAlarm", body);
    }

    private JsonArray alarms() throws Exception {
        JsonObject answer = YLTestCloud.post(cloud, "searchAlarmByUdid", token());
        // An answer without "result" counts as no alarms, which the zero counts after deletion
        // rely on.
        return answer.has("result") ? answer.getAsJsonObject("result").getAsJsonArray("alarmClockList") : new JsonArray();
    }

    private JsonObject alarm(int i) throws Exception {
        // Index i follows the cloud's list order; JsonArray.get throws IndexOutOfBoundsException
        // when fewer alarms exist.
        return alarms().get(i).getAsJsonObject();
    }

    /** The list as the robot's settings open it. */
    private YLAlarmClockMgActivity openList() {
        Intent intent = new Intent(app, YLAlarmClockMgActivity.class).putExtra("udid", ROBOT);
        // setup() takes the activity through create, start and resume, so the activity's first
        // cloud request is already sent on return.
        return Robolectric.buildActivity(YLAlarmClockMgActivity.class, intent).setup().get();
    }

    private YLAlarmClockEditerActivity openEditor(Intent intent) {
        return Robolectric.buildActivity(YLAlarmClockEditerActivity.class, intent).setup().get();
    }

    private static View row(YLAlarmClockMgActivity list, int i) {
        // Builds a fresh row view from the adapter with no view to reuse, so it shows the
        // adapter's current data even before layout. Clicks on this row work only through
        // listeners the adapter sets in getView.
        return list.mLvAlarmContent.getAdapter().getView(i, null, list.mLvAlarmContent);
    }

    private static String rowText(YLAlarmClockMgActivity list, int i) {
        View row = row(list, i);
        // Joins the four fields with spaces, giving for example "07:30 上午 工作日 起床".
        return ((TextView) row.findViewById(R.id.tv_alarm_time)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_alarm_morning_after)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_alarm_days)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_alarm_function)).getText();
    }

    private static String countdown(YLAlarmClockMgActivity list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.tv_alarm_time_do)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int ringMark(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        // Robolectric records which drawable resource the check image was made from, which tells
        // the selected row apart from the others.
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.iv_alarm_edit_music_item)).getDrawable())
                .getCreatedFromResId();
    }

    private static void waitForRows(ListView list, int count) throws Exception {
        // A list whose adapter is not set yet counts as not ready rather than failing the wait.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    private static void waitForRing(Activity editor, String name) throws Exception {
        idleUntil(() -> name.equals(text(editor, R.id.tv_alarm_clock_edite_bell_name)));
    }

    private static void confirm(Activity editor, String label) {
        ((EditText) editor.findViewById(R.id.et_alarm_clock_edite_maker)).setText(label);
        editor.findViewById(R.id.text_right).performClick();
    }

    /** Ticks these rows (0 Monday .. 6 Sunday) in the repeat popup and confirms. */
    private static void pickDays(Activity editor, int... rows) {
        editor.findViewById(R.id.rl_alarm_clock_edite).performClick();
        // The repeat popup is found as the latest popup window shown in the application.
        View popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView days = (ListView) popup.findViewById(R.id.lv_alarm_content_edit);
        for (int row : rows) {
            days.getAdapter().getView(row, null, days).findViewById(R.id.rl_time).performClick();
        }
        // The ticked days take effect only when the popup's confirm button is pressed.
        popup.findViewById(R.id.btn_alarm_edit_confirm).performClick();
    }

    /** The first of these weekdays, from now on, at the time of day of at. */
    private static Calendar nextRing(Calendar at, int... weekdays) {
        // Starts from today, not from at's date, at at's hour and minute; the current seconds are
        // kept.
        Calendar ring = Calendar.getInstance();
        ring.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
        ring.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
        while (true) {
            for (int weekday : weekdays) {
                // A day counts only if its weekday is listed and its time is after now. For
                // example, at Sunday 23:00 with at set to 02:00, Sunday 02:00 has passed, so
                // Monday 02:00 is returned when Monday is listed.
                if (ring.get(Calendar.DAY_OF_WEEK) == weekday && ring.after(Calendar.getInstance())) {
                    return ring;
                }
            }
            // With no weekdays given, this loop never ends.
            ring.add(Calendar.DATE, 1);
        }
    }

    /** The phone's MediaPlayer (the one MusicPlayService makes), which finds this address. */
    private MediaPlayer phonePlayerFor(String url) {
        // Registers the address with ShadowMediaPlayer as 600000 ms long and prepared with no
        // delay, so a player given it can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        List<MediaPlayer> created = new ArrayList<>();
        // Collects each MediaPlayer created from now on; the service's creation is expected to
        // make one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        MusicPlayService service = Robolectric.buildService(MusicPlayService.class).create().get();
        // Makes the app's bindService for MusicPlayService connect to this service's binder, so
        // the app plays through the collected player.
        shadowOf((Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlayService.class), service.onBind(null));
        // Returns the first player created, the one the service made; this fails if none was
        // created.
        return created.get(0);
    }

}

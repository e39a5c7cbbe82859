package com.brinelor.robot.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.YLTestCloud;
import com.brinelor.robot.model.YLQRCodeInfo;
import com.brinelor.robot.util.YLJsonParseUtil;
import com.brinelor.robot.util.YLMediaPlayerUtils;
import com.brinelor.robot.util.YLQRCodeUtil;
import com.brinelor.robot.util.YLUtils;
import com.example.pcmcodedemo.WordsHandle;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.unisound.unikar.cloud.CloudStandIn;
import com.unisound.unikar.karlibrary.util.AudioParamUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The robot jobs: D1 choose how to add one, D2 Wi-Fi by sound, D3 bind by code, D4 my robots (story tab), D5 settings,
 * D6 detail (rename, cover), D7 child profile, D8 bound users, D9 join a family group by its QR code, D10 usage reports.
 */
@RunWith(RobolectricTestRunner.class)
public class YLRobotsTest {

    private static final String A = "KR0001A7";

    private CloudStandIn cloud;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * PCM bytes written to any AudioTrack during the test; the listener's writes and the read in
     * d2 both lock this stream.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Appends each written buffer to played; it is added in setUp and removed in tearDown because
     * the shadow registers listeners through a static method.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, audio, format) -> {
        synchronized (played) {
            played.write(audio, 0, audio.length);
        }
    };

    @Before
    public void setUp() throws Exception {
        cloud = YLTestCloud.start();
        // the prompts are assets of the package: a data source is told apart by its offset in it
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Every data source reports a 3,000 ms duration and no preparation delay, so each prompt
        // can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowAudioTrack.addAudioDataListener(speaker);
        // Wi-Fi starts enabled; d2WifiOffAndRefusedLocationAreReported turns it off itself.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Home (2437 MHz) and Cafe (2412 MHz) are 2.4 GHz, Office (5180 MHz) is 5 GHz; Cafe's
        // capabilities are [ESS] alone, which marks an open network.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance("Office", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -40, 5180),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:03", "[ESS]", -60, 2412))));
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        cloud.stop();
    }

    private void signInAndBind(String phone, String... codes) throws Exception {
        // Signs in without any screen, then clears the started activities so the home start left
        // by sign-in is not taken by a test's next().
        YLTestCloud.signIn(cloud, phone, "secret");
        shadowOf(app).clearNextStartedActivities();
        for (String code : codes) {
            call("bindDevice", "code", code);
        }
    }

    /** Another family's phone binds the robot. */
    private void bindElsewhere(String phone, String code) throws Exception {
        // Registers another phone, swaps its login answer for a token at getAccessToken and binds
        // with it, so the bind belongs to a different account.
        JsonObject login = YLTestCloud.registerAndLogin(cloud, phone, "pw");
        JsonObject token = YLTestCloud.post(cloud, "getAccessToken", login).getAsJsonObject("result");
        token.addProperty("code", code);
        YLTestCloud.post(cloud, "bindDevice", token);
    }

    private JsonObject call(String method, Object... fields) throws Exception {
        // Pairs of name and value; Gson turns each value into JSON, so strings, numbers,
        // JsonObject and JsonArray values all fit, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        JsonObject body = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            body.add((String) fields[i], new Gson().toJsonTree(fields[i + 1]));
        }
        return YLTestCloud.call(cloud, method, body);
    }

    private JsonObject robot(String method, String field) throws Exception {
        // Asks a device method about robot A alone and returns the first object under field, such
        // as devInfoList or result.
        JsonObject device = new JsonObject();
        device.addProperty("udid", A);
        JsonArray devices = new JsonArray();
        devices.add(device);
        return call(method, "devices", devices).getAsJsonArray(field).get(0).getAsJsonObject();
    }

    private static <T extends Activity> T open(Class<T> screen, String udid, String appKey) {
        // Builds a robot screen with the extras the robot screens are given: udid, dAppkey and the
        // robot name "小布".
        return Robolectric.buildActivity(screen, new Intent().putExtra("udid", udid).putExtra("dAppkey", appKey)
                .putExtra("user_name", "小布")).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches the whole decor view of the window rather than only the content.
        return text(screen.getWindow().getDecorView(), id);
    }

    private View popup() {
        // Content of the latest popup window the app showed; the popup has to be triggered first.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static Intent opens(Activity from, int row, Class<?> screen) {
        return opens(from, from.getWindow().getDecorView(), row, screen);
    }

    private static Intent opens(Activity from, View parent, int row, Class<?> screen) {
        // Clicks the row, asserts the next started activity is of the expected class, and returns
        // its intent for checks on extras.
        parent.findViewById(row).performClick();
        return next(from, screen);
    }

    /** A picture from the gallery, cropped by the system cropper: the screen then uploads it. */
    private void pickCover(Activity screen) throws Exception {
        // Runs a crop that writes a picture, then requires the success toast and a non-empty
        // avatarURL at the cloud.
        cropCover(screen, true);
        YLTestCloud.idleUntil(() -> "设备封面成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(robot("getDeviceInfoNew", "devInfoList").get("avatarURL").getAsString().isEmpty());
    }

    /** The cropper has written its picture, or gives nothing back: then no cover is sent, the last one stays. */
    private void cropCover(Activity screen, boolean written) throws Exception {
        // The current cover URL, kept so a crop that writes nothing can be shown to leave it
        // unchanged.
        String cover = robot("getDeviceInfoNew", "devInfoList").get("avatarURL").getAsString();
        // Storage permission is granted up front, so the picker opens with no permission request
        // in between.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.rl_modify_cover).performClick();
        popup().findViewById(R.id.tv_pick_photo).performClick();
        // Plays the gallery's answer with a real PNG file in the cache folder.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        File photo = picture(new File(app.getCacheDir(), "photo.png"));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        int x = crop.intent.getIntExtra("aspectX", 0), y = crop.intent.getIntExtra("aspectY", 0);
        // For example aspectX 23 and aspectY 25 pass: 23 × 375 = 8,625 = 25 × 345.
        assertTrue(x > 0 && x * 375 == y * 345);  // the frame of the 345x375 cover, as the cropper reads it
        // The screen tells the cropper where to write through EXTRA_OUTPUT; the test plays the
        // cropper by writing a picture to that file or deleting it.
        File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        if (written) {
            picture(out);
        } else {
            out.delete();
        }
        // The crop result carries no data, so the screen has to read the output file itself.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        if (!written) {
            // A failure gives nothing of its own to wait for, so the test waits for outstanding
            // requests before checking the failure toast and the unchanged cover URL.
            YLTestCloud.idleUntilAnswered();
            assertEquals("设备封面失败", ShadowToast.getTextOfLatestToast());
            assertEquals(cover, robot("getDeviceInfoNew", "devInfoList").get("avatarURL").getAsString());
        }
    }

    private static File picture(File file) throws Exception {
        // Writes a 345x375 ARGB_8888 PNG at full quality, creating the parent folders first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(345, 375, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent next(Activity from, Class<?> screen) {
        // Takes the next started activity and asserts its class; if nothing was started,
        // next.getComponent() throws NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private DataSource prompt(String step) throws Exception {
        // Builds the source the same way the transform in setUp names an asset, from the start
        // offset of the step's wav file in the package.
        return DataSource.toDataSource("asset@"
                + app.getAssets().openFd("sound_connect_network_" + step + "_step.wav").getStartOffset());
    }

    private void assertPlaying(String step) throws Exception {
        // Compares against the data source last given to the player
        // YLMediaPlayerUtils.getInstance() returns.
        assertEquals(prompt(step), shadowOf(YLMediaPlayerUtils.getInstance()).getDataSource());
    }

    private YLConnectNetworkSecondStepActivity secondStep() throws Exception {
        // Step one must play its prompt on start; its next button leads to step two, which must
        // play its own.
        YLConnectNetworkFirstStepActivity first = start(YLConnectNetworkFirstStepActivity.class, new Intent());
        assertPlaying("first");
        first.findViewById(R.id.btn_next).performClick();
        YLConnectNetworkSecondStepActivity second = start(YLConnectNetworkSecondStepActivity.class,
                next(first, YLConnectNetworkSecondStepActivity.class));
        assertPlaying("second");
        return second;
    }

    private YLConnectNetworkFourthStepActivity sendTones(Intent toFourth) throws Exception {
        // Taps send and waits until the complete view shows, by which time the tones have been
        // written to the AudioTrack.
        YLConnectNetworkFourthStepActivity fourth = start(YLConnectNetworkFourthStepActivity.class, toFourth);
        assertPlaying("fourth");
        fourth.findViewById(R.id.rl_send_waves).performClick();
        YLTestCloud.idleUntil(() -> fourth.findViewById(R.id.rl_complete).getVisibility() == View.VISIBLE);
        return fourth;
    }

    private static void bind(YLAddDeviceActivity add, String code) {
        type(add, R.id.edit_code, code);
        add.findViewById(R.id.btn_bind).performClick();
    }

    /** The text the binding popup settles on. */
    private String bindAnswer(YLAddDeviceActivity add, String code) throws Exception {
        // The dialog text is captured on each poll and the wait ends once it no longer contains
        // the binding-in-progress text, leaving the settled message in text[0].
        bind(add, code);
        String[] text = new String[1];
        YLTestCloud.idleUntil(() -> !(text[0] = shadowOf((View) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).innerText()).contains(add.getString(R.string.binding)));
        return text[0];
    }

    // ---- D1 ----

    @Test
    public void d1OpensWifiSetupOrBindingAndHandsTheBoundRobotBack() {
        YLAddNewDeviceActivity add = start(YLAddNewDeviceActivity.class, new Intent());
        // Both choices are opened for a result: the Wi-Fi button starts step one of the sound
        // setup, the bind button the code screen.
        add.findViewById(R.id.btn_connect_wifi).performClick();
        ShadowActivity.IntentForResult wifi = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(YLConnectNetworkFirstStepActivity.class.getName(), wifi.intent.getComponent().getClassName());
        add.findViewById(R.id.btn_bind).performClick();
        ShadowActivity.IntentForResult bind = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(YLAddDeviceActivity.class.getName(), bind.intent.getComponent().getClassName());

        // "already in the family" (1002) comes back as 1001 with the udid, and home is told to reload
        shadowOf(add).receiveResult(bind.intent, 1002, new Intent().putExtra("edit_udid", A));
        // The screen finishes and passes on 1001 with the udid, and the reload signal is the value
        // "change" under chang_flag in karrobot_shared.
        assertTrue(add.isFinishing());
        assertEquals(1001, shadowOf(add).getResultCode());
        assertEquals(A, shadowOf(add).getResultIntent().getStringExtra("edit_udid"));
        assertEquals("change", SharedPreferencesHelper.getInstance(app, "karrobot_shared")
                .getStringValue("chang_flag", ""));
    }

    // ---- D2 ----

    @Test
    public void d2SendsTheTypedNetworkAsTonesAndGoesOnToBinding() throws Exception {
        // Signed in with no robot, so step four can go on to binding.
        signInAndBind("13800000201");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        YLConnectNetworkSecondStepActivity second = secondStep();
        // Of the three scanned networks only Home and Cafe are 2.4 GHz, so the 5 GHz Office is
        // filtered out and the list holds 2 rows.
        ListView list = (ListView) second.findViewById(R.id.list_ssid);
        assertEquals(2, list.getAdapter().getCount());  // 2.4 GHz only
        list.performItemClick(null, 0, 0);
        assertEquals("Home", ((TextView) second.findViewById(R.id.text_wifi_ssid)).getText().toString());
        type(second, R.id.edit_wifi_passwd, "12345678");
        second.findViewById(R.id.btn_next).performClick();
        YLConnectNetworkThirdStepActivity third = start(YLConnectNetworkThirdStepActivity.class,
                next(second, YLConnectNetworkThirdStepActivity.class));
        assertPlaying("third");
        third.findViewById(R.id.btn_next).performClick();
        Intent toFourth = next(third, YLConnectNetworkFourthStepActivity.class);
        // The network name and password are joined with #!#: Home and 12345678 give
        // "Home#!#12345678".
        assertEquals("Home#!#12345678", toFourth.getStringExtra("ssidAndPassword"));

        YLConnectNetworkFourthStepActivity fourth = sendTones(toFourth);
        // Encodes the same string again with the app's audio parameters; encodeWords must return
        // 0, and its PCM must equal, byte for byte, what step four wrote to the AudioTrack.
        WordsHandle tones = new WordsHandle(app);
        assertEquals(0, tones.encodeWords("Home#!#12345678", AudioParamUtils.getAudioParam().getType(),
                AudioParamUtils.getAudioParam().getmFrequency()));
        synchronized (played) {
            assertArrayEquals(tones.getPCMData(), played.toByteArray());
        }
        fourth.findViewById(R.id.btn_success).performClick();
        Intent toBind = next(fourth, YLAddDeviceActivity.class);
        // The binding screen's 1001 with the udid is handed back to step four, which sets both as
        // its own result.
        shadowOf(fourth).receiveResult(toBind, 1001, new Intent().putExtra("edit_udid", A));
        assertEquals(1001, shadowOf(fourth).getResultCode());
        assertEquals(A, shadowOf(fourth).getResultIntent().getStringExtra("edit_udid"));
    }

    @Test
    public void d2FailureLeadsBackToTheWifiStepAndSuccessBeforeLoginJustCloses() throws Exception {
        // No one is signed in, so success on step four goes to no binding screen: it just ends
        // with 1001.
        YLConnectNetworkFourthStepActivity fourth = sendTones(new Intent().putExtra("ssidAndPassword", "Cafe"));
        fourth.findViewById(R.id.btn_success).performClick();
        assertEquals(1001, shadowOf(fourth).getResultCode());
        assertNull(shadowOf(fourth).getNextStartedActivity());

        // Only coarse location is granted here, and step two still opens its list.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        YLConnectNetworkSecondStepActivity second = secondStep();
        // Next with no network chosen still goes on to step three.
        second.findViewById(R.id.btn_next).performClick();
        Intent toThird = shadowOf(second).getNextStartedActivity();
        YLConnectNetworkThirdStepActivity third = start(YLConnectNetworkThirdStepActivity.class, toThird);
        third.findViewById(R.id.btn_next).performClick();
        Intent toFourth = shadowOf(third).getNextStartedActivity();
        // Fail on step four gives 1002: passed to step three it closes that step, passed to step
        // two it keeps the user at the Wi-Fi choice.
        sendTones(toFourth).findViewById(R.id.btn_fail).performClick();
        shadowOf(third).receiveResult(toFourth, 1002, new Intent());
        assertTrue(third.isFinishing());
        shadowOf(second).receiveResult(toThird, 1002, new Intent());
        assertFalse(second.isFinishing());
    }

    @Test
    public void d2WifiOffAndRefusedLocationAreReported() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, focusing the window shows a popup whose button opens the system Wi-Fi
        // settings.
        wifi.setWifiEnabled(false);
        Activity second = Robolectric.buildActivity(YLConnectNetworkSecondStepActivity.class).setup()
                .windowFocusChanged(true).get();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_set).performClick();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(second).getNextStartedActivity().getAction());

        wifi.setWifiEnabled(true);
        // Both location permissions are denied; feeding the screen's own request back as denied
        // must toast and finish it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        second = start(YLConnectNetworkSecondStepActivity.class, new Intent());
        ShadowActivity.PermissionsRequest request = shadowOf(second).getLastRequestedPermission();
        second.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("请打开定位权限", ShadowToast.getTextOfLatestToast());
        assertTrue(second.isFinishing());
    }

    @Test
    public void d2TheStepWizardShowsANewScanInItsWifiListAndStopsListeningWhenClosed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // One activity that shows the four setup steps as layouts; the controller is kept so it
        // can be destroyed at the end.
        ActivityController<YLConnectNetworkActivity> screen = Robolectric.buildActivity(YLConnectNetworkActivity.class).setup();
        YLConnectNetworkActivity wizard = screen.get();
        // Ticks the check box and goes on to the Wi-Fi list.
        wizard.findViewById(R.id.img_check).performClick();
        wizard.findViewById(R.id.btn_next).performClick();
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) wizard.findViewById(R.id.list_ssid);
        assertEquals(2, list.getAdapter().getCount());
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A new scan with Home and Garden (2462 MHz, also 2.4 GHz) is announced by broadcast; the
        // open list must show Garden as its second item, "Garden#!#0".
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance("Garden", "00:11:22:33:44:04", "[WPA2-PSK-CCMP][ESS]", -70, 2462))));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals("Garden#!#0", list.getAdapter().getItem(1));

        // on to step four, which listens for the robot's answer; closing the wizard frees its port
        list.performItemClick(null, 0, 0);
        wizard.findViewById(R.id.layout_window2).findViewById(R.id.btn_next).performClick();
        shadowOf(getMainLooper()).idle();
        wizard.findViewById(R.id.layout_window3).findViewById(R.id.img_check).performClick();
        wizard.findViewById(R.id.layout_window3).findViewById(R.id.btn_next).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(wizard.findViewById(R.id.layout_window4).findViewById(R.id.btn_next).isShown());
        // After the wizard is destroyed, port 7002 must be free: new DatagramSocket(7002) throws a
        // BindException if a socket still holds it.
        screen.pause().stop().destroy();
        new DatagramSocket(7002).close();
    }

    // ---- D3 ----

    @Test
    public void d3BindsTheRobotMakesItCurrentAndGivesItAFamilyGroup() throws Exception {
        // Signed in with no robot bound yet.
        signInAndBind("13800000301");
        YLAddDeviceActivity add = start(YLAddDeviceActivity.class, new Intent());
        bind(add, "1234");
        // Waits for the bind answer, after which the screen opens robot A's settings for a result.
        YLTestCloud.idleUntil(() -> shadowOf(add).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult info = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(YLDeviceInfoActivity.class.getName(), info.intent.getComponent().getClassName());
        assertEquals(A, info.intent.getStringExtra("udid"));
        // Code 1234 gives robot A with app key "kar-robot-a", which becomes the current robot.
        assertEquals("kar-robot-a", info.intent.getStringExtra("dAppkey"));
        assertEquals(A, SharedPreferencesHelper.getUdId(app));
        assertEquals(A, call("getMyBindDevice").getAsJsonArray("set").get(0)
                .getAsJsonObject().get("udid").getAsString());
        // The chat client's first group is the family group made for the new robot, and the cloud
        // links that group id to robot A.
        EMGroup group = EMClient.getInstance().groupManager().getAllGroups().get(0);
        assertEquals("我的群组", group.getGroupName());
        assertEquals(A, call("queryDevice", "groupId", group.getGroupId()).getAsJsonArray("result")
                .get(0).getAsJsonObject().getAsJsonArray("devices").get(0).getAsJsonObject().get("udid").getAsString());

        // Settings answering 1001 makes the binding screen pass on 1001 with the udid.
        shadowOf(add).receiveResult(info.intent, 1001, new Intent());
        assertEquals(1001, shadowOf(add).getResultCode());
        assertEquals(A, shadowOf(add).getResultIntent().getStringExtra("edit_udid"));
    }

    @Test
    public void d3CodesBoundUnknownOrOverTheLimitAreRefusedWithTheCloudsMessage() throws Exception {
        signInAndBind("13800000302");
        // 5678 is already bound by this account.
        call("bindDevice", "code", "5678");
        // Ten other accounts bind 9012, so it reaches the cloud's limit for that robot.
        for (int i = 0; i < 10; i++) {
            bindElsewhere("139000004" + (10 + i), "9012");
        }
        YLAddDeviceActivity add = start(YLAddDeviceActivity.class, new Intent());
        // Each code gets the cloud's own message: already bound, invalid code, limit reached.
        assertTrue(bindAnswer(add, "5678").contains("你已绑定过该设备"));
        assertTrue(bindAnswer(add, "0000").contains("绑定码无效"));
        assertTrue(bindAnswer(add, "9012").contains("已达到最大绑定数量"));
        // Two seconds on, the screen is still open and has started nothing: refusals keep the user
        // on it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(add.isFinishing());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void d3AGroupTheRobotCouldNotJoinIsReportedAndTheRobotStillOpens() throws Exception {
        signInAndBind("13800000303");
        YLAddDeviceActivity add = start(YLAddDeviceActivity.class, new Intent());
        bind(add, "1234");
        System.setProperty("karrobot.cloud", "http://127.0.0.1:1");  // out of reach once the bind has gone
        // Waits until the dialog mentions the group, then requires the failure text; the robot's
        // settings screen still has to open afterwards.
        String[] text = new String[1];
        YLTestCloud.idleUntil(() -> (text[0] = shadowOf((View) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).innerText()).contains("创建群"));
        assertTrue(text[0].contains(add.getString(R.string.create_group_fail)));
        YLTestCloud.idleUntil(() -> shadowOf(add).peekNextStartedActivityForResult() != null);
        next(add, YLDeviceInfoActivity.class);
    }

    // ---- D4 ----

    private YLMyDeviceFragment devices;

    private ActivityController<YLHomeActivity> home(String phone) throws Exception {
        // Binds robot A (1234) and the offline robot (9012), builds home and clears its started
        // activities.
        signInAndBind(phone, "1234", "9012");
        ActivityController<YLHomeActivity> home = Robolectric.buildActivity(YLHomeActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        // Keeps the robot cards fragment from home's fragments in devices for card() and the
        // tests.
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof YLMyDeviceFragment) {
                devices = (YLMyDeviceFragment) fragment;
            }
        }
        YLTestCloud.idleUntil(() -> card("小布") != null && card("小橙") != null);
        // the start loads the robots more than once: a later load's answer would redraw the cards after a test's own
        YLTestCloud.idleUntilAnswered();
        return home;
    }

    private View card(String name) {
        // Searches only the views the pager holds as children; returns null when none shows that
        // name.
        ViewGroup pager = (ViewGroup) devices.getView().findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (name.equals(text(pager.getChildAt(i), R.id.tvDeviceName))) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private int image(String card, int id) {
        // Resource id an image in the named card was loaded from; a card that is not drawn makes
        // this throw NullPointerException.
        return shadowOf(((ImageView) card(card).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void d4ShowsACardPerRobotSetsTheCurrentOneAndOpensSettingsOrAdding() throws Exception {
        ActivityController<YLHomeActivity> home = home("13800000401");
        home.pause().resume();  // statuses are asked for when the tab comes back to the front
        // Robot A shows the battery8 drawable and the offline robot the outline status icon.
        YLTestCloud.idleUntil(() -> card("小布") != null && image("小布", R.id.iv_battery) == R.drawable.icon_battery8
                && image("小橙", R.id.iv_status) == R.drawable.yl_icon_outline);
        assertEquals(R.drawable.yl_icon_online, image("小布", R.id.iv_status));
        // Robot A, current since binding, shows the selected mark.
        assertEquals(R.drawable.yl_device_icon_select2, image("小布", R.id.iv_select));
        // The settings button on the offline robot's card makes it current, together with its app
        // key.
        card("小橙").findViewById(R.id.rl_set).performClick();
        assertEquals("KR0003C9", SharedPreferencesHelper.getUdId(app));
        assertEquals("kar-robot-c", SharedPreferencesHelper.getDeviceAppkey(app));

        // choosing a robot reloads the cards: wait until the list they open from is whole again
        YLTestCloud.idleUntil(() -> card("小布") != null && devices.mDevInfoList != null
                && devices.mDevInfoList.size() == 2);
        // The gear on robot A's card opens its settings with its udid.
        assertEquals(A, opens(home.get(), card("小布"), R.id.iv_set, YLDeviceInfoActivity.class).getStringExtra("udid"));
        // The add card is found by the add-new-device title string.
        opens(home.get(), card(app.getString(R.string.add_new_device_title)), R.id.ivDeviceAdd,
                YLAddNewDeviceActivity.class);
    }

    @Test
    public void d4AFailedLoadShowsTheErrorAndReloadsOnTap() throws Exception {
        ActivityController<YLHomeActivity> home = home("13800000402");
        View reload = devices.getView().findViewById(R.id.tv_load);
        // An address nothing answers at, followed by a resume to reload: the error text shows, the
        // reload view becomes enabled and no card is left.
        System.setProperty("karrobot.cloud", "http://127.0.0.1:1");
        home.pause().resume();
        YLTestCloud.idleUntil(reload::isEnabled);
        assertEquals(app.getString(R.string.add_device_loading_error), text(devices.getView(), R.id.tv_tips));
        assertNull(card("小布"));
        System.setProperty("karrobot.cloud", cloud.url());
        reload.performClick();
        YLTestCloud.idleUntil(() -> card("小布") != null && card("小橙") != null);

        // the robots are listed, then their details fail
        home.pause().resume();
        // The property changes after the resume, so the robot list has already been asked for.
        System.setProperty("karrobot.cloud", "http://127.0.0.1:1");
        YLTestCloud.idleUntil(reload::isEnabled);
        assertEquals(app.getString(R.string.add_device_loading_error), text(devices.getView(), R.id.tv_tips));
    }

    // ---- D5 ----

    private YLDeviceInfoActivity settings(String udid, String appKey) throws Exception {
        // Opens settings for the robot and waits until both its nickname and battery rows have
        // text.
        YLDeviceInfoActivity info = open(YLDeviceInfoActivity.class, udid, appKey);
        // the battery row shows 电量未知 until the status answers, which comes apart from the info's answer
        YLTestCloud.idleUntilAnswered();
        YLTestCloud.idleUntil(() -> text(info, R.id.edit_device_nick_name).length() > 0
                && text(info, R.id.tv_battery).length() > 0);
        return info;
    }

    @Test
    public void d5ShowsTheRobotSetsItsSleepTimeAndOpensItsSettings() throws Exception {
        signInAndBind("13800000501", "1234");
        YLDeviceInfoActivity info = settings(A, "kar-robot-a");
        assertEquals("小布", text(info, R.id.edit_device_nick_name));
        assertEquals("设备电量\n剩余80%", text(info, R.id.tv_battery));
        assertEquals("存储卡（7.4G）3.1G可用", text(info, R.id.tv_sd));
        info.findViewById(R.id.rl_device_sleep).performClick();
        ListView times = (ListView) popup().findViewById(R.id.lv_time);
        // Row 3 of the sleep-time list must set sleepIdleTime to 30 at the cloud.
        times.getAdapter().getView(3, null, times).findViewById(R.id.rl_info).performClick();
        YLTestCloud.idleUntil(() -> "30".equals(robot("getDeviceStatusNew", "result").get("sleepIdleTime").getAsString()));

        // The voice screen opens only after an answer and carries pronouncer id 2.
        info.findViewById(R.id.rl_change_tts_model_mg).performClick();
        YLTestCloud.idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
        assertEquals(2, shadowOf(info).getNextStartedActivity().getIntExtra("ttsPronouncePersonId", 0));
        assertEquals(A, opens(info, R.id.rl_bb, YLDeviceBBInfoActivity.class).getStringExtra("udid"));
        assertEquals(A, opens(info, R.id.rl_bind_user_manage, YLBindUserManageActivity.class).getStringExtra("udid"));
        assertEquals("小布", opens(info, R.id.rl_modify_cover, YLDeviceDetailInfoActivity.class).getStringExtra("user_name"));
        assertEquals(A, opens(info, R.id.rl_alarm_clock_mg, YLAlarmClockMgActivity.class).getStringExtra("udid"));
        opens(info, R.id.rlSolution, YLHelpActivity.class);
        opens(info, R.id.rl_modify_wifi, YLConnectNetworkFirstStepActivity.class);
    }

    private String unbind(YLDeviceInfoActivity info) throws Exception {
        // Confirms in the popup, waits until the dialog no longer shows the unbinding text, then
        // moves the main looper on 1,100 ms before handing back the message.
        info.findViewById(R.id.rl_ubind).performClick();
        assertEquals(info.getString(R.string.ubind_dialog_title), text(popup(), R.id.tv_title));
        popup().findViewById(R.id.btn_set).performClick();
        String[] shown = new String[1];
        YLTestCloud.idleUntil(() -> !(shown[0] = shadowOf((View) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).innerText()).contains(info.getString(R.string.ubinding)));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        return shown[0];
    }

    @Test
    public void d5UnbindingForgetsTheCurrentRobotAndAFailureIsReported() throws Exception {
        signInAndBind("13800000503", "1234", "5678");
        // Robot A is made current, so unbinding it must clear the stored udid.
        SharedPreferencesHelper.setUdId(app, A);
        YLDeviceInfoActivity info = settings(A, "kar-robot-a");
        assertTrue(unbind(info).contains("解绑成功"));
        assertEquals(1001, shadowOf(info).getResultCode());
        assertEquals(A, shadowOf(info).getResultIntent().getStringExtra("edit_udid"));
        assertEquals("", SharedPreferencesHelper.getUdId(app));
        // Only the robot bound by 5678 is left.
        assertEquals(1, call("getMyBindDevice").getAsJsonArray("set").size());

        info = settings("KR0002B8", "kar-robot-b");
        call("geUbindDevice", "udid", "KR0002B8");  // meanwhile, from another phone of the account
        // The robot is already unbound elsewhere, so the screen reports failure and stays open.
        assertTrue(unbind(info).contains("解绑失败"));
        assertFalse(info.isFinishing());
    }

    // ---- D6 ----

    private void rename(Activity detail, String name) {
        // Opens the rename popup, types the name and confirms.
        detail.findViewById(R.id.ll_name).performClick();
        ((TextView) popup().findViewById(R.id.et_title)).setText(name);
        popup().findViewById(R.id.btn_set).performClick();
    }

    @Test
    public void d6ShowsTheRobotRenamesItAndUploadsACoverPhoto() throws Exception {
        signInAndBind("13800000601", "1234");
        YLDeviceInfoActivity info = settings(A, "kar-robot-a");
        // Settings opens the detail screen for a result; it is kept as a controller so it can be
        // destroyed later.
        info.findViewById(R.id.rl_modify_cover).performClick();
        ShadowActivity.IntentForResult toDetail = shadowOf(info).getNextStartedActivityForResult();
        ActivityController<YLDeviceDetailInfoActivity> detailScreen =
                Robolectric.buildActivity(YLDeviceDetailInfoActivity.class, toDetail.intent).setup();
        YLDeviceDetailInfoActivity detail = detailScreen.get();
        YLTestCloud.idleUntil(() -> text(detail, R.id.tv_firmware_version).equals("1.2.0"));
        assertEquals("2.0.3", text(detail, R.id.tv_app_version));
        assertEquals("kar-robot-a", text(detail, R.id.tv_product_tag));
        assertEquals("设备电量\n剩余80%", text(detail, R.id.tv_battery));
        rename(detail, "布布");
        YLTestCloud.idleUntil(() -> text(detail, R.id.edit_device_nick_name).equals("布布"));
        assertEquals("布布", robot("getDeviceInfoNew", "devInfoList").get("nickName").getAsString());
        // A crop that writes a picture uploads a cover; a crop that writes nothing then keeps that
        // cover.
        pickCover(detail);
        cropCover(detail, false);
        detail.findViewById(R.id.btn_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // the settings screen reloads; Android destroys the closed detail screen before the cloud answers
        shadowOf(info).receiveResult(toDetail.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // The settings screen must still show the new name after its reload is answered.
        detailScreen.pause().stop().destroy();
        YLTestCloud.idleUntilAnswered();
        assertEquals("布布", text(info, R.id.edit_device_nick_name));
    }

    // ---- D7 ----

    @Test
    public void d7ShowsAndSavesTheChildsNameSexBirthdayAndCover() throws Exception {
        // The child's profile is set at the cloud before the screen opens.
        signInAndBind("13800000701", "1234");
        JsonObject fields = new JsonObject();
        fields.addProperty("udid", A);
        fields.addProperty("bbName", "豆豆");
        fields.addProperty("gender", "男");
        fields.addProperty("birth", "2018-3-5");
        call("updateDeviceInfo", "fields", fields);
        YLDeviceBBInfoActivity bb = open(YLDeviceBBInfoActivity.class, A, "kar-robot-a");
        YLTestCloud.idleUntil(() -> text(bb, R.id.edit_bb_nick_name).equals("豆豆"));
        // The gender "男" from the cloud is shown as "小王子".
        assertEquals("小王子", text(bb, R.id.edit_bb_sex));
        assertEquals("2018-3-5", text(bb, R.id.edit_bb_birthday));

        ((TextView) bb.findViewById(R.id.edit_bb_nick_name)).setText("乐乐");
        bb.findViewById(R.id.rl_sex).performClick();
        popup().findViewById(R.id.tvWoman).performClick();
        bb.findViewById(R.id.rl_bb_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (2019, 5, 1) is 1 June 2019, which is saved as
        // "2019-6-1" without zero padding.
        picker.getDatePicker().updateDate(2019, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        pickCover(bb);
        cropCover(bb, false);
        // Saving finishes the screen with 1001 once the cloud has taken the fields.
        bb.findViewById(R.id.text_right).performClick();
        YLTestCloud.idleUntil(bb::isFinishing);
        assertEquals(1001, shadowOf(bb).getResultCode());
        JsonObject saved = robot("getDeviceInfoNew", "devInfoList");
        assertEquals("乐乐", saved.get("bbName").getAsString());
        assertEquals("女", saved.get("gender").getAsString());
        assertEquals("2019-6-1", saved.get("birthday").getAsString());
    }

    @Test
    public void d6d7EmptyNamesAreRefused() throws Exception {
        signInAndBind("13800000602", "1234");
        YLDeviceDetailInfoActivity detail = open(YLDeviceDetailInfoActivity.class, A, "kar-robot-a");
        // An empty nickname is refused with a toast and the rename popup stays open.
        rename(detail, "");
        assertEquals("设备昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        YLDeviceBBInfoActivity bb = open(YLDeviceBBInfoActivity.class, A, "kar-robot-a");
        ((TextView) bb.findViewById(R.id.edit_bb_nick_name)).setText("  ");
        // A name of only spaces counts as empty for the child.
        bb.findViewById(R.id.text_right).performClick();
        assertEquals("宝贝称呼不能为空", ShadowToast.getTextOfLatestToast());
        // Two seconds on, the screen is still open and neither name changed at the cloud: bbName
        // is still empty and nickName still "小布".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(bb.isFinishing());
        assertEquals("", robot("getDeviceInfoNew", "devInfoList").get("bbName").getAsString());
        assertEquals("小布", robot("getDeviceInfoNew", "devInfoList").get("nickName").getAsString());
    }

    @Test
    public void d6d7TheCameraIsGivenAFolderToWriteItsPhotoIn() {
        // External storage is mounted and the camera permission granted, so the take-photo item
        // goes straight to the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.getApplicationInfo().targetSdkVersion = 30;  // else Android asks the media store, which is not here, for the file
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Both cover screens are checked the same way.
        for (Class<? extends Activity> screen : Arrays.asList(YLDeviceDetailInfoActivity.class, YLDeviceBBInfoActivity.class)) {
            Activity cover = open(screen, A, "kar-robot-a");
            cover.findViewById(R.id.rl_modify_cover).performClick();
            popup().findViewById(R.id.tv_take_photo).performClick();
            // The folder of the camera's EXTRA_OUTPUT file must already exist when the camera is
            // started.
            File folder = new File(((Uri) shadowOf(cover).getNextStartedActivityForResult().intent
                    .getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).getParentFile();
            assertTrue(folder.isDirectory());
            folder.delete();  // as on a phone that takes its first photo
        }
    }

    // ---- D8 ----

    private static String row(ListView list, int position, int id) {
        // Text of a view in a row that the adapter builds for this position.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void d8TheAdminIsListedFirstAndRemovesAMember() throws Exception {
        signInAndBind("13800000801", "1234");
        // Two more accounts bind robot A, so three users are listed.
        bindElsewhere("13800000802", "1234");
        bindElsewhere("13800000803", "1234");
        YLBindUserManageActivity manage = open(YLBindUserManageActivity.class, A, "kar-robot-a");
        ListView list = (ListView) manage.findViewById(R.id.lv_member);
        YLTestCloud.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The account that bound first is listed first, as the admin.
        assertEquals("用户0801", row(list, 0, R.id.name));
        assertEquals(manage.getString(R.string.bind_manager_own), row(list, 0, R.id.tv_title));
        assertEquals(manage.getString(R.string.bind_manager_member), row(list, 1, R.id.tv_title));
        View menu = manage.findViewById(R.id.rl_right);
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_info).performClick();  // not removing yet
        // The menu's other item switches the list into remove mode.
        menu.performClick();
        popup().findViewById(R.id.tv_other).performClick();
        assertEquals("移除", text(manage, R.id.text_right));
        // Tapping the admin selects nothing and tapping the third row selects one, so the button
        // reads "移除(1)".
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_info).performClick();  // the admin stays
        list.getAdapter().getView(2, null, list).findViewById(R.id.rl_info).performClick();
        assertEquals("移除(1)", text(manage, R.id.text_right));
        menu.performClick();
        // Confirms the removal.
        popup().findViewById(R.id.btn_set).performClick();
        // The admin and the 0802 member are left, on screen and at the cloud.
        YLTestCloud.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("用户0802", row(list, 1, R.id.name));
        assertEquals(2, call("getBindUserByUdid", "udid", A).getAsJsonArray("result").size());
    }

    // ---- D9 ----

    private YLScanQRCodeActivity scanner() {
        // Camera granted, then the main looper is moved on 150 ms before the screen is handed
        // back.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        YLScanQRCodeActivity scan = Robolectric.buildActivity(YLScanQRCodeActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
        return scan;
    }

    private static CaptureFragment camera(YLScanQRCodeActivity scan) {
        // The capture fragment in the scanner's container, which tests feed images to directly.
        return (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.fl_my_container);
    }

    @Test
    public void d9ScanningAGroupsCodeAppliesToJoinIt() throws Exception {
        signInAndBind("13800000901");
        // The chat user of the first account, who will own the group.
        String owner = EMClient.getInstance().getCurrentUser();
        EMGroupManager.EMGroupOptions options = new EMGroupManager.EMGroupOptions();
        // A public group that needs the owner's approval to join.
        options.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
        EMGroup group = EMClient.getInstance().groupManager().createGroup("小布一家", "", new String[0], "", options);
        // Signing in with a second account makes its chat user the applicant.
        signInAndBind("13800000902");
        String member = EMClient.getInstance().getCurrentUser();

        // the code YLGroupDetailActivity shows for the group
        YLQRCodeInfo code = new YLQRCodeInfo();
        // The same fields the group detail screen puts in its code: version, data type, group name
        // and group id.
        code.setVersion("1.0.0");
        code.setDataType("groupInfo");
        code.setData(new YLQRCodeInfo.QRCodeData());
        code.getData().setContent(group.getGroupName());
        code.getData().setGroupId(group.getGroupId());
        YLScanQRCodeActivity scan = scanner();
        // Decodes a 200x200 QR image of the code's JSON as if the camera had seen it.
        camera(scan).decode(YLQRCodeUtil.createQRImage(YLJsonParseUtil.object2Json(code), 200, 200, null));
        ListView found = (ListView) scan.findViewById(R.id.lv_scan);
        assertEquals("小布一家", text(found.getAdapter().getView(0, null, found), R.id.name));
        scan.findViewById(R.id.btn_join).performClick();
        YLTestCloud.idleUntil(scan::isFinishing);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());

        // the owner finds the application and accepts it
        EMClient.getInstance().logout(true);
        // Logs the chat client back in as the owner, with YLUtils.string2md5 of the user name as
        // its password, and waits for the switch.
        EMClient.getInstance().login(owner, YLUtils.string2md5(owner), null);
        YLTestCloud.idleUntil(() -> owner.equals(EMClient.getInstance().getCurrentUser()));
        // Accepting the application must make the applicant a member.
        EMClient.getInstance().groupManager().acceptApplication(member, group.getGroupId());
        assertTrue(group.getMembers().contains(member));
    }

    @Test
    public void d9ACodeThatIsNoGroupAsksToScanAgain() throws Exception {
        signInAndBind("13800000911");
        YLScanQRCodeActivity scan = scanner();
        CaptureFragment first = camera(scan);
        // A plain link is not group JSON.
        first.decode(YLQRCodeUtil.createQRImage("http://example.com/", 200, 200, null));
        assertEquals("请扫描正确的群组二维码", ShadowToast.getTextOfLatestToast());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, scan.findViewById(R.id.rl_scan_result).getVisibility());
        // The capture fragment is replaced by a new one, ready for another scan.
        assertNotSame(first, camera(scan));
    }

    // ---- D10 ----

    @Test
    public void d10ListsTheReportsOpensOneAndSendsItsReadMark() throws Exception {
        signInAndBind("13800001001", "1234");
        SharedPreferencesHelper.setUdId(app, A);  // as home makes it current
        SharedPreferencesHelper.setDeviceAppkey(app, "kar-robot-a");
        ActivityController<YLUseAnalysisMsgActivity> controller = Robolectric.buildActivity(
                YLUseAnalysisMsgActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.list);
        YLTestCloud.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The first report's date is what row 0 shows and what the report page is given.
        String date = report(0).get("notificationDate").getAsString();
        assertEquals(date, row(list, 0, R.id.tv_use_analysis_date));
        assertEquals("未读", row(list, 0, R.id.tv_use_analysis_status));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(YLUseAnalysisWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(date, page.getStringExtra("notificationDate"));

        // back from the report, then leaving the list: the read mark goes to the cloud
        controller.pause().resume();
        YLTestCloud.idleUntil(() -> "已读".equals(text(list.getChildAt(0), R.id.tv_use_analysis_status)));
        // Pausing the list alone sends the read mark: report 0 becomes "1" while report 1 stays
        // "0".
        controller.pause();
        YLTestCloud.idleUntil(() -> "1".equals(report(0).get("read").getAsString()));
        assertEquals("0", report(1).get("read").getAsString());
    }

    private JsonObject report(int index) throws Exception {
        // Report at this index in the cloud's list of interaction reports for robot A.
        return call("getInteractionsReportList", "udid", A).getAsJsonObject("result").getAsJsonArray("records")
                .get(index).getAsJsonObject();
    }

    @Test
    public void d10NoCurrentRobotShowsNothingAndAnErrorShowsTheCloudsMessage() throws Exception {
        signInAndBind("13800001002");
        // With no current robot the empty view shows at once.
        Activity reports = Robolectric.buildActivity(YLUseAnalysisMsgActivity.class).setup().get();
        assertEquals(View.VISIBLE, reports.findViewById(R.id.rl_nothing).getVisibility());
        SharedPreferencesHelper.setUdId(app, A);  // not bound by this account
        Robolectric.buildActivity(YLUseAnalysisMsgActivity.class).setup();
        // The cloud's message for a robot this account has not bound is shown as a toast.
        YLTestCloud.idleUntil(() -> "你还没有绑定该设备".equals(ShadowToast.getTextOfLatestToast()));
    }
}

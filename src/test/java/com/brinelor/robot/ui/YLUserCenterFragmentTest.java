/*
 * Robolectric tests of the user tab on YLHomeActivity and of the screens its rows open: profile,
 * bind e-mail, about, logout and avatar change. Each test starts a cloud, signs a phone in through
 * YLTestCloud, then either reads the tab from openUserTab or uses open, which clicks a row and
 * builds the next screen from the intent home recorded. Results are checked against the cloud
 * through cloudProfile, which reads the signed-in user's profile with the app's session. Tests
 * that change the cached profile first wait for the login's own profile fetch, so it cannot
 * overwrite their change. The awaitToast, next and type helpers come from YLLoginActivityTest.
 */
package com.brinelor.robot.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.YLTestCloud;
import com.brinelor.robot.model.YLUserInfo;
import com.brinelor.robot.util.YLUserInfoUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static com.brinelor.robot.ui.YLLoginActivityTest.awaitToast;
import static com.brinelor.robot.ui.YLLoginActivityTest.next;
import static com.brinelor.robot.ui.YLLoginActivityTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user tab and the screens it opens: A9 (profile summary), A12 (log out), A7 (bind an e-mail), A13 (About),
 * A10 (edit the profile), A11 (change the avatar).
 */
@RunWith(RobolectricTestRunner.class)
public class YLUserCenterFragmentTest {

    /**
     * Started afresh for each test and stopped after it.
     */
    private CloudStandIn cloud;
    private Context app;

    @Before
    public void setUp() throws Exception {
        cloud = YLTestCloud.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Home as the login opens it, switched to the user tab. */
    static YLHomeActivity openUserTab() {
        YLHomeActivity home = Robolectric.buildActivity(YLHomeActivity.class).setup().get();
        // Switches to the user tab; idling runs the work the switch posts to the main looper.
        home.findViewById(R.id.btn_user).performClick();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /** Signs in and opens the screen behind the user tab's row. */
    private <T extends Activity> T open(String phone, int row, Class<T> screen) throws Exception {
        // Every account in this file uses the same password.
        YLTestCloud.signIn(cloud, phone, "secret9");
        YLHomeActivity home = openUserTab();
        home.findViewById(row).performClick();
        // Robolectric only records the started intent, so the screen is built from it here.
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity screen, int id) {
        // The view under the id must be a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private JsonObject cloudProfile() throws Exception {
        // The first entry of userInfoList from getUserInfo, the signed-in account's profile,
        // fetched anew on each call.
        return YLTestCloud.call(cloud, "getUserInfo", new JsonObject()).getAsJsonArray("userInfoList").get(0)
                .getAsJsonObject();
    }

    @Test
    public void userTabShowsNicknameAccountGenderBirthdayAndStarSign() throws Exception {
        YLTestCloud.signIn(cloud, "13600000009", "secret9");
        YLTestCloud.idleUntilAnswered(); // the login's own profile fetch, which would cache the profile after us
        // The profile is set on the cloud directly: gender 男 and birthday 2015-8-1, with the token
        // the sign-in stored.
        JsonObject profile = JsonParser.parseString(
                "{'fields':{'nickName':'小明','gender':'男','birthday':'2015-8-1'}}").getAsJsonObject();
        profile.addProperty("accessToken", SharedPreferencesHelper.getAccessToken(app));
        YLTestCloud.post(cloud, "updateUsreInfo", profile);
        YLUserInfoUtils.setUserInfo(app, new YLUserInfo()); // no cached profile: the tab fetches it

        YLHomeActivity home = openUserTab();
        // The tab's profile fetch answers later, so this waits for the fetched nickname rather
        // than reading it at once.
        YLTestCloud.idleUntil(() -> "小明".equals(text(home, R.id.text_user_nickname)));
        // The account line is the account label, a full-width colon, then the phone.
        assertEquals(home.getString(R.string.account) + "：13600000009", text(home, R.id.text_user_phonenum));
        // A stored 男 shows as 男生.
        assertEquals("男生", text(home, R.id.tv_sex));
        assertEquals("1", text(home, R.id.tv_birthday_value));
        // Birthday 2015-8-1 shows as month.day, 8.1, and 1 August gives the star sign 狮子座.
        assertEquals("8.1", text(home, R.id.tv_birthday));
        assertEquals("狮子座", text(home, R.id.tv_constellation));
    }

    @Test
    public void profileWithoutGenderAndBirthdayShowsAndSavesNoPrompt() throws Exception {
        YLTestCloud.signIn(cloud, "13600000029", "secret9");
        YLTestCloud.idleUntilAnswered();
        // Takes the profile the login cached and clears gender and birthday, so the tab works from
        // that cache.
        YLUserInfo cached = YLUserInfoUtils.getUserInfo(app);
        cached.setGender(null);
        cached.setBirthday(null);
        YLUserInfoUtils.setUserInfo(app, cached);
        YLHomeActivity home = openUserTab();
        // A new account's nickname is 用户 plus the phone's last four digits: 13600000029 gives
        // 用户0029.
        assertEquals("用户0029", text(home, R.id.text_user_nickname));

        // the profile screen's own fetch fails, so the cached profile is what the user saves
        String token = SharedPreferencesHelper.getAccessToken(app);
        SharedPreferencesHelper.setAccessToken(app, "expired");
        home.findViewById(R.id.rl_user_info).performClick();
        YLUserInfoActivity info = Robolectric.buildActivity(YLUserInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        awaitToast("获取用户信息失败");
        // The real token is put back before saving, so only the fetch was refused and the save
        // goes through.
        SharedPreferencesHelper.setAccessToken(app, token);
        info.findViewById(R.id.btn_save).performClick();
        YLTestCloud.idleUntil(info::isFinishing);
        // Both fields are saved as empty strings, not as the prompt text the screen shows.
        assertEquals("", cloudProfile().get("gender").getAsString());
        assertEquals("", cloudProfile().get("birthday").getAsString());
    }

    @Test
    public void refusedProfileFetchIsToasted() throws Exception {
        YLTestCloud.signIn(cloud, "13600000019", "secret9");
        YLTestCloud.idleUntilAnswered(); // the login's own profile fetch, which would cache the profile after us
        YLUserInfoUtils.setUserInfo(app, new YLUserInfo());
        // With the access token and the refresh token both set to expired, neither the fetch nor a
        // renewal can succeed.
        SharedPreferencesHelper.setAccessToken(app, "expired");
        // the home's push channel would renew the refused token with the refresh token, before or after the fetch
        app.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE).edit().putString("flushToken", "expired").commit();
        openUserTab();
        // showedToast matches any toast shown so far, not only the latest.
        YLTestCloud.idleUntil(() -> ShadowToast.showedToast("获取用户信息失败"));
    }

    @Test
    public void logoutConfirmClearsTheSessionAndOpensLogin() throws Exception {
        YLTestCloud.signIn(cloud, "13600000012", "secret9");
        // Waits until the chat client is logged in as the signed-in account, so the logout below
        // has a chat session to end.
        YLTestCloud.idleUntil(() -> SharedPreferencesHelper.getAccountId(app).equals(EMClient.getInstance().getCurrentUser()));
        YLHomeActivity home = openUserTab();
        home.findViewById(R.id.btn_log_out).performClick();
        // The logout button opens a popup window, not a dialog, so the latest popup is its
        // confirmation.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(home.getString(R.string.logout_dialog_title),
                ((TextView) confirm.getContentView().findViewById(R.id.tv_title)).getText().toString());
        confirm.getContentView().findViewById(R.id.btn_set).performClick();

        assertEquals(YLLoginActivity.class.getName(), next(home));
        assertTrue(home.isFinishing());
        // Read as 0, not the -1 default, so after logout the key is present and holds 0.
        assertEquals(0, home.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE)
                .getLong("flushToken_timestamp", -1));
        assertNull(EMClient.getInstance().getCurrentUser());
    }

    /** Opens the bind screen, has the code sent and binds the e-mail with the code (null: the one sent). */
    private YLBindEmailActivity bindEmail(String phone, String code) throws Exception {
        YLBindEmailActivity bind = open(phone, R.id.rl_bind_email, YLBindEmailActivity.class);
        bind.findViewById(R.id.btn_get_code).performClick();
        awaitToast("验证码已发送");
        type(bind, R.id.edit_account, "kid@example.com");
        // The code the cloud recorded as sent to this phone, unless the test passes its own.
        type(bind, R.id.edit_code, code == null ? cloud.smsCode("", phone) : code);
        // On this screen this button submits the e-mail and code.
        bind.findViewById(R.id.btn_reset_passwd).performClick();
        return bind;
    }

    @Test
    public void emailIsBoundWithTheSmsCodeAndTheScreenCloses() throws Exception {
        YLBindEmailActivity bind = bindEmail("13600000007", null);
        YLTestCloud.idleUntil(bind::isFinishing);
        assertEquals("kid@example.com", cloudProfile().get("email").getAsString());
    }

    @Test
    public void wrongEmailCodeShowsTheCodedServerMessage() throws Exception {
        YLBindEmailActivity bind = bindEmail("13600000017", "000000");
        // The cloud's error message is shown with its bracketed code in front.
        awaitToast("[0302]验证码错误或已过期");
        assertFalse(bind.isFinishing());
        // The refused code leaves the e-mail on the cloud empty.
        assertEquals("", cloudProfile().get("email").getAsString());
    }

    @Test
    public void aboutShowsTheVersionAndGoesBack() throws Exception {
        YLAboutActivity about = open("13600000013", R.id.rl_about_me, YLAboutActivity.class);
        assertEquals("V1.0", text(about, R.id.tv_verson_name));
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
    }

    /** The profile screen with the cloud's profile loaded. */
    private YLUserInfoActivity openProfile(String phone) throws Exception {
        YLUserInfoActivity info = open(phone, R.id.rl_user_info, YLUserInfoActivity.class);
        // Waits for the screen's profile fetch; a new account's nickname begins with 用户.
        YLTestCloud.idleUntilAnswered();
        assertTrue(text(info, R.id.edit_nick_name).startsWith("用户"));
        return info;
    }

    private static void chooseGender(YLUserInfoActivity info, int id) {
        // The gender row opens a popup whose options are the ids tvMan and tvWoman.
        info.findViewById(R.id.rl_sex).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void nicknameGenderAndBirthdayAreSavedToTheCloud() throws Exception {
        YLUserInfoActivity info = openProfile("13300000010");
        type(info, R.id.edit_nick_name, "小红");
        chooseGender(info, R.id.tvWoman);
        info.findViewById(R.id.rl_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 2 is March.
        picker.updateDate(2016, 2, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date callback so the birthday field is written.
        shadowOf(getMainLooper()).idle();
        // The saved form has no zero padding: 9 March 2016 becomes 2016-3-9.
        assertEquals("2016-3-9", text(info, R.id.edit_birthday));

        info.findViewById(R.id.btn_save).performClick();
        YLTestCloud.idleUntil(info::isFinishing);
        assertEquals("修改用户信息成功", ShadowToast.getTextOfLatestToast());
        JsonObject profile = cloudProfile();
        assertEquals("小红", profile.get("nickName").getAsString());
        // Choosing tvWoman is saved as 女.
        assertEquals("女", profile.get("gender").getAsString());
        assertEquals("2016-3-9", profile.get("birthday").getAsString());
    }

    @Test
    public void emojiNicknameIsRefusedAndACloudRefusalIsToasted() throws Exception {
        YLUserInfoActivity info = openProfile("13300000020");
        type(info, R.id.edit_nick_name, "小红\u2600");
        info.findViewById(R.id.btn_save).performClick();
        // This toast is read at once without waiting, so the check is made locally.
        assertEquals("昵称暂不支持特殊符号，建议您用中文作为昵称", ShadowToast.getTextOfLatestToast());

        // A single space, which the cloud refuses; the chosen gender must then not be saved.
        type(info, R.id.edit_nick_name, " ");
        chooseGender(info, R.id.tvMan);
        info.findViewById(R.id.btn_save).performClick();
        awaitToast("修改用户信息失败");
        assertFalse(info.isFinishing());
        // The gender stays empty on the cloud even though 男 was chosen.
        assertEquals("", cloudProfile().get("gender").getAsString());
    }

    @Test
    public void avatarPickedFromTheGalleryIsCroppedAndUploaded() throws Exception {
        YLUserInfoActivity info = openProfile("13300000011");
        // Grants storage access before the gallery path starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.rl_head).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();

        // the gallery hands back a picture, the cropper writes its square where it was asked to
        File photo = new File(info.getCacheDir(), "photo.png");
        // Stands for the picked gallery image: a 400 by 300 PNG in the cache folder.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Returns the file's Uri as the gallery result, which makes the screen start the cropper.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The cropper is given the picked picture as its input.
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The cropper's output folder may not exist, so it is made before the write.
        cropped.getParentFile().mkdirs();
        // Writes a 195 by 195 square as the crop result at the path the screen asked for.
        ImageIO.write(new BufferedImage(195, 195, BufferedImage.TYPE_INT_RGB), "png", cropped);
        // The crop result carries no data; the screen reads the file it named.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // The upload is asynchronous; done once the cloud's avatarURL points under its own
        // /image/avatar/ path.
        YLTestCloud.idleUntil(() -> cloudProfile().get("avatarURL").getAsString()
                .startsWith(cloud.url() + "/image/avatar/"));
    }

    @Test
    public void avatarTakenWithTheCameraGoesToTheCropper() throws Exception {
        YLUserInfoActivity info = openProfile("13300000021");
        // Marks external storage as mounted for the camera path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // below target 30 Android turns the camera's file:// target into a media store entry, which the host lacks
        app.getApplicationInfo().targetSdkVersion = 30;
        info.findViewById(R.id.rl_head).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();

        // the camera writes its photo where it was asked to, into a folder it does not make itself
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No folder is made here, so the write only succeeds if the screen made the folder itself.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The camera returns no data; the screen takes the photo from the path it gave.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The next screen started for a result must be the cropper, fed with the camera's photo.
        assertEquals(Uri.fromFile(photo), shadowOf(info).getNextStartedActivityForResult().intent.getData());
    }
}

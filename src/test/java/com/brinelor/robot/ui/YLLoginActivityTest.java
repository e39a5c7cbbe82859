package com.brinelor.robot.ui;

import android.app.Activity;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;

import com.brinelor.robot.R;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens: A2 (log in), A3/A4 (register a mainland or +886 account from login), A5/A6 (reset a
 * forgotten password from login, change it from the user tab).
 */
@RunWith(RobolectricTestRunner.class)
public class YLLoginActivityTest {

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = YLTestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Sets a field's text directly, without key events; the cast requires the view with this id to
     * be an EditText, or it throws ClassCastException.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns once the most recent toast equals text. It only proves a new toast was shown when
     * the toast before it had different text, as with the three distinct messages in the login
     * failure test.
     */
    static void awaitToast(String text) throws Exception {
        YLTestCloud.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Takes the next started activity off the shadow's queue, so a second call sees the one after
     * it; if nothing was started, the null intent makes this throw NullPointerException.
     */
    static String next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private String loginCode(String phone, String password) throws Exception {
        JsonObject login = new JsonObject();
        login.addProperty("account", phone);
        login.addProperty("password", password);
        return YLTestCloud.post(cloud, "login", login).get("returnCode").getAsString();
    }

    @Test
    public void loginStoresTheSessionAndOpensHome() throws Exception {
        // signIn hands back the login screen it used, so the home start it caused is read from
        // that screen's shadow.
        YLLoginActivity login = YLTestCloud.signIn(cloud, "13800000002", "secret2");
        assertEquals(YLHomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The session is checked in two stores: the access token through SharedPreferencesHelper,
        // and the phone number read raw from the "karrobot_shared" preferences.
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(SharedPreferencesHelper.getAccessToken(app).isEmpty());
        assertEquals("13800000002", app.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE)
                .getString("phone_num", ""));
    }

    @Test
    public void storedSessionExpiryFollowsTheRefreshTokenLifetime() throws Exception {
        // Three days in milliseconds: 3 × 24 × 3600 × 1000 = 259,200,000; divided by 1000 it gives
        // the 259,200 seconds passed in as the refresh token lifetime.
        long days3 = 3L * 24 * 3600 * 1000;
        cloud.setTokenLifetimes(days3 / 1000, 60);
        // before is taken ahead of the sign-in and the upper bound after it, so the stored expiry
        // must equal some moment during the sign-in plus three days.
        long before = System.currentTimeMillis();
        YLTestCloud.signIn(cloud, "13800000012", "secret2");
        long expiry = RuntimeEnvironment.getApplication().getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE)
                .getLong("flushToken_timestamp", 0);
        // With before = T, expiry must lie between T + 259,200,000 and now + 259,200,000; an
        // expiry stored in seconds, or taken from the 60-second access lifetime, would fall below
        // the lower bound.
        assertTrue(expiry >= before + days3 && expiry <= System.currentTimeMillis() + days3);
    }

    @Test
    public void emptyAccountWrongPasswordAndRefusedTokenShowTheirMessage() throws Exception {
        // The account exists, so only the typed values decide which message appears.
        YLTestCloud.registerAndLogin(cloud, "13800000022", "secret2");
        YLLoginActivity login = Robolectric.buildActivity(YLLoginActivity.class).setup().get();
        // Each row holds account, password and the expected toast: an all-space account fails the
        // phone number check, a wrong password gets the cloud's message, and the right password
        // fails once the refresh token is refused.
        String[][] tries = {{"       ", "secret2", login.getString(R.string.phone_num_wrong)},
                {"13800000022", "wrong22", "密码错误"}, {"13800000022", "secret2", "登录已过期，请重新登录"}};
        cloud.setTokenLifetimes(-1, 7200); // the login succeeds, its refresh token is refused
        for (String[] t : tries) {
            type(login, R.id.edit_account, t[0]);
            type(login, R.id.edit_password, t[1]);
            // The button stays enabled even for an all-space account, so the screen checks the
            // input on click rather than by disabling the button.
            assertTrue(login.findViewById(R.id.btn_login).isEnabled());
            login.findViewById(R.id.btn_login).performClick();
            awaitToast(t[2]);
        }
        // None of the three tries opened home or left an access token behind.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(SharedPreferencesHelper.getAccessToken(login).isEmpty());
    }

    /**
     * Follows the login screen's register link and builds the register screen from the very intent
     * login started, so any extras login adds reach it.
     */
    private static YLRegistAccountActivity openRegister() {
        YLLoginActivity login = Robolectric.buildActivity(YLLoginActivity.class).setup().get();
        login.findViewById(R.id.text_regist_account).performClick();
        return Robolectric.buildActivity(YLRegistAccountActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Asks for the code, registers with it and waits for home. */
    private void register(Activity screen, String zone, String phone) throws Exception {
        type(screen, R.id.edit_account, phone);
        screen.findViewById(R.id.btn_get_code).performClick();
        awaitToast("验证码已发送");
        // After a code is sent, the get-code button must be disabled.
        assertFalse(screen.findViewById(R.id.btn_get_code).isEnabled());
        type(screen, R.id.edit_code, cloud.smsCode(zone, phone));
        type(screen, R.id.edit_password, "secret3");
        screen.findViewById(R.id.btn_regist).performClick();
        // Registration counts as done only when the screen is finishing and the stored account id
        // equals the chat client's current user, so the chat login has finished too.
        YLTestCloud.idleUntil(() -> screen.isFinishing()
                && SharedPreferencesHelper.getAccountId(screen).equals(EMClient.getInstance().getCurrentUser()));
        assertEquals(YLHomeActivity.class.getName(), next(screen));
        // The new account must log in at the cloud with the password typed on the screen.
        assertEquals("0000", loginCode(phone, "secret3"));
    }

    @Test
    public void registerWithSmsCodeLogsInAndOpensHome() throws Exception {
        register(openRegister(), "", "13900000003");
    }

    @Test
    public void registerTaiwanNumberWithZone886OpensHome() throws Exception {
        YLRegistAccountActivity regist = openRegister();
        // The abroad screen is started for a result, so its intent comes from
        // getNextStartedActivityForResult rather than next.
        regist.findViewById(R.id.text_abroad_regist).performClick();
        register(Robolectric.buildActivity(YLAbroadRegistAccountActivity.class,
                shadowOf(regist).getNextStartedActivityForResult().intent).setup().get(), "886", "0912345604");
    }

    @Test
    public void registerRefusesTakenAccountBadPhoneAndSpacedPassword() throws Exception {
        // Registered first, so the get-code request meets an existing account.
        YLTestCloud.registerAndLogin(cloud, "13900000013", "secret3");
        YLRegistAccountActivity regist = openRegister();
        type(regist, R.id.edit_account, "13900000013");
        regist.findViewById(R.id.btn_get_code).performClick();
        awaitToast("账号已存在");
        // A number starting with 12 is refused without waiting, so this check is made on the
        // device before any request.
        type(regist, R.id.edit_account, "12900000013");
        regist.findViewById(R.id.btn_get_code).performClick();
        assertEquals(regist.getString(R.string.phone_num_wrong), ShadowToast.getTextOfLatestToast());
        type(regist, R.id.edit_account, "13900000023");
        type(regist, R.id.edit_code, "123456");
        // A trailing space in the password is refused on the spot; the code is arbitrary because
        // the refusal comes before it is used.
        type(regist, R.id.edit_password, "secret3 ");
        regist.findViewById(R.id.btn_regist).performClick();
        assertEquals("密码中不可出现空格，请重新填写", ShadowToast.getTextOfLatestToast());
        // None of the refusals started another screen.
        assertNull(shadowOf(regist).getNextStartedActivity());
    }

    /**
     * Asks for the code, types the new password and shows it, hides it and shows it again with the eye button as a
     * user taps it, submits; the screen logs out to login with result 1001.
     */
    private void submitNewPassword(YLResetPasswordActivity reset, String phone) throws Exception {
        // The reset screen must arrive with the phone number already filled in, whichever screen
        // opened it.
        assertEquals(phone, ((EditText) reset.findViewById(R.id.edit_account)).getText().toString());
        reset.findViewById(R.id.btn_get_code).performClick();
        awaitToast("验证码已发送");
        type(reset, R.id.edit_code, cloud.smsCode("86", phone));
        type(reset, R.id.edit_password, "renew5");
        for (int tap = 0; tap < 3; tap++) {
            ShadowView.clickOn(reset.findViewById(R.id.btn_show_passwd));
        }
        // HideReturnsTransformationMethod shows the text in plain form; after show, hide, show the
        // field must end on it.
        assertSame(HideReturnsTransformationMethod.getInstance(),
                ((EditText) reset.findViewById(R.id.edit_password)).getTransformationMethod());
        reset.findViewById(R.id.btn_reset_passwd).performClick();
        // The screen finishes with result 1001 and starts login; a screen that opened it for a
        // result gets that code back.
        YLTestCloud.idleUntil(reset::isFinishing);
        assertEquals(1001, shadowOf(reset).getResultCode());
        assertEquals(YLLoginActivity.class.getName(), next(reset));
        // The new password works at the cloud.
        assertEquals("0000", loginCode(phone, "renew5"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCodeThenBackToLogin() throws Exception {
        YLTestCloud.registerAndLogin(cloud, "13500000005", "secret5");
        YLLoginActivity login = Robolectric.buildActivity(YLLoginActivity.class).setup().get();
        // The account typed on login is the one the reset screen is expected to carry over.
        type(login, R.id.edit_account, "13500000005");
        login.findViewById(R.id.text_reset_password).performClick();
        submitNewPassword(Robolectric.buildActivity(YLResetPasswordActivity.class,
                shadowOf(login).getNextStartedActivityForResult().intent).setup().get(), "13500000005");
    }

    @Test
    public void passwordChangedFromTheUserTabLogsOut() throws Exception {
        YLTestCloud.signIn(cloud, "13500000006", "secret6");
        // openUserTab belongs to another test class and works with the session signIn has just
        // stored.
        YLHomeActivity home = YLUserCenterFragmentTest.openUserTab();
        home.findViewById(R.id.rl_change_password).performClick();
        ShadowActivity.IntentForResult change = shadowOf(home).getNextStartedActivityForResult();
        YLResetPasswordActivity reset = Robolectric.buildActivity(YLResetPasswordActivity.class, change.intent)
                .setup().get();
        // Opened from the user tab, the account is fixed: the field is disabled.
        assertFalse(reset.findViewById(R.id.edit_account).isEnabled());
        submitNewPassword(reset, "13500000006");
        // Robolectric does not pass results between separately built activities, so the 1001 is
        // delivered to home by hand; home must then finish and open login.
        shadowOf(home).receiveResult(change.intent, 1001, null);
        assertTrue(home.isFinishing());
        assertEquals(YLLoginActivity.class.getName(), next(home));
    }

    @Test
    public void resetShowsTheServerMessageForUnknownAccountAndWrongCode() throws Exception {
        YLTestCloud.registerAndLogin(cloud, "13500000015", "secret5");
        // Built with no intent, so the account field starts empty and editable.
        YLResetPasswordActivity reset = Robolectric.buildActivity(YLResetPasswordActivity.class).setup().get();
        type(reset, R.id.edit_account, "13500000099");
        reset.findViewById(R.id.btn_get_code).performClick();
        awaitToast("账号不存在");
        type(reset, R.id.edit_account, "13500000015");
        // A wrong code for a real account; afterwards the old password must still log in, which
        // shows nothing was changed.
        type(reset, R.id.edit_code, "000000");
        type(reset, R.id.edit_password, "renew5");
        reset.findViewById(R.id.btn_reset_passwd).performClick();
        awaitToast("验证码错误或已过期");
        assertFalse(reset.isFinishing());
        assertEquals("0000", loginCode("13500000015", "secret5"));
    }
}

package com.brinelor.robot.ui;

import android.content.Context;

import com.brinelor.robot.YLTestCloud;
import com.unisound.unikar.cloud.CloudStandIn;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job A2: log in with phone and password. */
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

    @Test
    public void loginStoresTheSessionAndOpensHome() throws Exception {
        YLLoginActivity login = YLTestCloud.signIn(cloud, "13800000002", "secret2");
        assertEquals(YLHomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        assertFalse(SharedPreferencesHelper.getAccessToken(app).isEmpty());
        assertEquals("13800000002", app.getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE)
                .getString("phone_num", ""));
    }
}

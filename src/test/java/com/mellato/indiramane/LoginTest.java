package com.mellato.indiramane;

import static com.mellato.indiramane.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.mellato.indiramane.screens.MainActivity;
import com.mellato.indiramane.screens.OTPVerifyActivity;
import com.mellato.indiramane.screens.SelectionVacantSiteActivity;
import com.mellato.indiramane.util.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void officialLogsInWithTheOtpAndSeesTheirArea() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layoutOfficers);
        nextStarted(main, OTPVerifyActivity.class);

        login(backend, PDO_MOBILE);

        SharedPreferences prefs = app().getSharedPreferences(Constants.SHARED_PREFERENCES, 0);
        assertEquals(PDO_MOBILE, prefs.getString(Constants.MOBILE_NUMBER, null));
        assertTrue(prefs.getBoolean(Constants.Verified_STATUS, false));
        assertEquals(backend.otpFor(PDO_MOBILE), prefs.getString(Constants.OTP, null));
        assertEquals("101", new JSONObject(prefs.getString(Constants.userDATA, null))
                .getJSONArray("data").getJSONObject(0).getString("vGpcode"));

        SelectionVacantSiteActivity selection = Robolectric.buildActivity(SelectionVacantSiteActivity.class).setup().get();
        assertEquals("Mysuru", ((TextView) selection.findViewById(R.id.tvDistrict)).getText().toString());
        assertEquals("Hunsur", ((TextView) selection.findViewById(R.id.tvTaluk)).getText().toString());
        assertEquals("Bilikere", ((TextView) selection.findViewById(R.id.tv_gp_ward)).getText().toString());
        assertEquals("Panchayat Development Officer", ((TextView) selection.findViewById(R.id.tv_desig)).getText().toString());
    }
}

/*
 * Drives the launcher, the OTP login and the officials' choice screen under Robolectric against a
 * BackendServer that setUp starts and tearDown stops for every test. Tests build screens, press
 * views through the shared helpers and check which activity each press starts. login(backend,
 * mobile) leaves the shared preferences that the choice screen, the launcher and logout then read
 * or clear. Backend answers arrive after the click returns, so the failure cases wait for their
 * toast or layout before asserting.
 */
package com.mellato.indiramane;

import static com.mellato.indiramane.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mellato.indiramane.screens.MainActivity;
import com.mellato.indiramane.screens.OTPVerifyActivity;
import com.mellato.indiramane.screens.OffDooActivity;
import com.mellato.indiramane.screens.ProgressActivity;
import com.mellato.indiramane.screens.PublicActivity;
import com.mellato.indiramane.screens.SelectionVacantSiteActivity;
import com.mellato.indiramane.screens.SurveyActivity;
import com.mellato.indiramane.screens.UploadActivity;
import com.mellato.indiramane.screens.VacantSiteActivity;
import com.mellato.indiramane.util.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The launcher, the officials' login and their choice screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * A new stub per test; the OTP checks read the codes it issued.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        // Stopped after every test, including those that never contact it.
        backend.stop();
    }

    @Test
    public void launcherAsksForLocationAndCameraAndOpensEachPath() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The request is made during setup and must list fine location, coarse location and camera
        // in exactly this order; assertArrayEquals fails on any other order or extra entry.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Each tile is checked right after its own click, so a tile that opens the wrong screen
        // fails at that step rather than later.
        click(main, R.id.layoutBeneficiary);
        nextStarted(main, PublicActivity.class);
        click(main, R.id.layoutUpload);
        nextStarted(main, UploadActivity.class);
        click(main, R.id.layoutOffDoo);
        nextStarted(main, OffDooActivity.class);
    }

    @Test
    public void theOffDooScreenListensForGpsOnceAndOnlyUntilItCloses() {
        grantLocationAndCamera();
        ActivityController<OffDooActivity> offDoo = Robolectric.buildActivity(OffDooActivity.class).setup();
        // Called explicitly after setup; a count of one shows that this call does not stack a
        // second GPS listener on top of any earlier one.
        offDoo.get().InitialiseLocationListener(offDoo.get());
        assertEquals(1, gpsListeners());
        // Only the full pause, stop and destroy sequence is driven here, and the count must fall
        // back to zero by its end.
        offDoo.pause().stop().destroy();
        assertEquals(0, gpsListeners());
    }

    @Test
    public void aVerifiedOfficialGoesStraightOnAndLogoutClearsThePreferences() {
        // Logging in before MainActivity is built stores a verified official, so the officials'
        // tile goes straight to the choice screen instead of OTPVerifyActivity, as it does in the
        // next test.
        login(backend, EO_MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layoutOfficers);
        Intent selectionIntent = nextStarted(main, SelectionVacantSiteActivity.class);
        assertEquals(EO_MOBILE, selectionIntent.getStringExtra("mobileNumber"));

        SelectionVacantSiteActivity selection = Robolectric.buildActivity(SelectionVacantSiteActivity.class, selectionIntent).setup().get();
        View buttons = selection.findViewById(R.id.btnsLayout);
        // The survey buttons stay hidden until the Vacant Site choice is made.
        assertFalse(buttons.isShown());
        ((RadioButton) selection.findViewById(R.id.rbVacantSite)).setChecked(true);
        // With Vacant Site checked, the survey button passes the mobile on and the selected-survey
        // button opens VacantSiteActivity.
        click(selection, R.id.btnSurvey);
        assertEquals(EO_MOBILE, nextStarted(selection, SurveyActivity.class).getStringExtra("mobileNumber"));
        click(selection, R.id.btnSurveySelected);
        nextStarted(selection, VacantSiteActivity.class);
        ((RadioButton) selection.findViewById(R.id.rbProgress)).setChecked(true);
        // Checking Progress starts ProgressActivity with no button press and hides the survey
        // buttons again.
        nextStarted(selection, ProgressActivity.class);
        assertFalse(buttons.isShown());

        selection.onOptionsItemSelected(new RoboMenuItem(R.id.action_Logout));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the dialog's positive click posted before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = app().getSharedPreferences(Constants.SHARED_PREFERENCES, 0);
        // Zero keys means logout removes everything, not just the verified flag.
        assertEquals(0, prefs.getAll().size());
        assertTrue(selection.isFinishing());
    }

    @Test
    public void officialLogsInWithTheOtpAndSeesTheirArea() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layoutOfficers);
        // With no stored login the same tile opens the OTP screen instead.
        nextStarted(main, OTPVerifyActivity.class);

        login(backend, PDO_MOBILE);

        SharedPreferences prefs = app().getSharedPreferences(Constants.SHARED_PREFERENCES, 0);
        assertEquals(PDO_MOBILE, prefs.getString(Constants.MOBILE_NUMBER, null));
        assertTrue(prefs.getBoolean(Constants.Verified_STATUS, false));
        assertEquals(backend.otpFor(PDO_MOBILE), prefs.getString(Constants.OTP, null));
        // userDATA holds the login answer as JSON; its first data entry carries GP code 101.
        assertEquals("101", new JSONObject(prefs.getString(Constants.userDATA, null))
                .getJSONArray("data").getJSONObject(0).getString("vGpcode"));

        // Built with no intent, so the district, taluk, GP and designation shown come from what
        // login stored.
        SelectionVacantSiteActivity selection = Robolectric.buildActivity(SelectionVacantSiteActivity.class).setup().get();
        assertEquals("Mysuru", ((TextView) selection.findViewById(R.id.tvDistrict)).getText().toString());
        assertEquals("Hunsur", ((TextView) selection.findViewById(R.id.tvTaluk)).getText().toString());
        assertEquals("Bilikere", ((TextView) selection.findViewById(R.id.tv_gp_ward)).getText().toString());
        assertEquals("Panchayat Development Officer", ((TextView) selection.findViewById(R.id.tv_desig)).getText().toString());
    }

    @Test
    public void refusesABadNumberAnUnknownNumberAndAWrongOtp() {
        OTPVerifyActivity login = Robolectric.buildActivity(OTPVerifyActivity.class).setup().get();
        // A five-digit number is refused on the field itself with the enter_valid_mob_num error.
        type(login, R.id.etMobNum, "98765");
        click(login, R.id.btnGetOTP);
        assertEquals(app().getString(R.string.enter_valid_mob_num), ((EditText) login.findViewById(R.id.etMobNum)).getError().toString());

        type(login, R.id.etMobNum, "9000000000");
        click(login, R.id.btnGetOTP);
        // A ten-digit number the backend does not know gets the invalid_user toast, no OTP is
        // issued for it and the OTP layout stays hidden.
        await(() -> app().getString(R.string.invalid_user).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(backend.otpFor("9000000000"));
        assertFalse(login.findViewById(R.id.layout_otp).isShown());

        type(login, R.id.etMobNum, PDO_MOBILE);
        click(login, R.id.btnGetOTP);
        await(() -> login.findViewById(R.id.layout_otp).isShown());
        // Gives a four-digit code different from the issued one: an issued 1234 gives (1234 - 999)
        // % 9000 + 1000 = 1235, and 9999 wraps to 1000.
        String wrong = String.valueOf((Integer.parseInt(backend.otpFor(PDO_MOBILE)) - 999) % 9000 + 1000);
        int[] digits = {R.id.etOne, R.id.etTwo, R.id.etThree, R.id.etFour};
        for (int i = 0; i < 4; i++) {
            type(login, digits[i], wrong.substring(i, i + 1));
        }
        click(login, R.id.btnEnterOTP);
        await(() -> app().getString(R.string.otp_verification_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A wrong OTP leaves the login open and never writes the verified flag.
        assertFalse(app().getSharedPreferences(Constants.SHARED_PREFERENCES, 0).contains(Constants.Verified_STATUS));
    }
}

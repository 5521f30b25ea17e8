package com.mellato.indiramane;

import static com.mellato.indiramane.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.mellato.indiramane.screens.MainActivity;
import com.mellato.indiramane.screens.OffDooActivity;
import com.mellato.indiramane.screens.ProgressActivity;
import com.mellato.indiramane.screens.PublicActivity;
import com.mellato.indiramane.screens.SelectionVacantSiteActivity;
import com.mellato.indiramane.screens.SurveyActivity;
import com.mellato.indiramane.screens.UploadActivity;
import com.mellato.indiramane.screens.VacantSiteActivity;
import com.mellato.indiramane.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** The launcher (job 1) and the officials' choice screen (job 3). */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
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
    public void launcherAsksForLocationAndCameraAndOpensEachPath() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        click(main, R.id.layoutBeneficiary);
        nextStarted(main, PublicActivity.class);
        click(main, R.id.layoutUpload);
        nextStarted(main, UploadActivity.class);
        click(main, R.id.layoutOffDoo);
        nextStarted(main, OffDooActivity.class);
    }

    @Test
    public void aVerifiedOfficialGoesStraightOnAndLogoutClearsThePreferences() {
        login(backend, EO_MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layoutOfficers);
        Intent selectionIntent = nextStarted(main, SelectionVacantSiteActivity.class);
        assertEquals(EO_MOBILE, selectionIntent.getStringExtra("mobileNumber"));

        SelectionVacantSiteActivity selection = Robolectric.buildActivity(SelectionVacantSiteActivity.class, selectionIntent).setup().get();
        View buttons = selection.findViewById(R.id.btnsLayout);
        assertFalse(buttons.isShown());
        ((RadioButton) selection.findViewById(R.id.rbVacantSite)).setChecked(true);
        click(selection, R.id.btnSurvey);
        assertEquals(EO_MOBILE, nextStarted(selection, SurveyActivity.class).getStringExtra("mobileNumber"));
        click(selection, R.id.btnSurveySelected);
        nextStarted(selection, VacantSiteActivity.class);
        ((RadioButton) selection.findViewById(R.id.rbProgress)).setChecked(true);
        nextStarted(selection, ProgressActivity.class);
        assertFalse(buttons.isShown());

        selection.onOptionsItemSelected(new RoboMenuItem(R.id.action_Logout));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = app().getSharedPreferences(Constants.SHARED_PREFERENCES, 0);
        assertEquals(0, prefs.getAll().size());
        assertTrue(selection.isFinishing());
    }
}

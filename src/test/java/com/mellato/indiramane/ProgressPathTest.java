/*
 * Walks an official's progress photo end to end under Robolectric: the launcher and OTP login fill
 * the shared preferences, ProgressActivity downloads and searches beneficiaries,
 * CompleteProgressActivity takes the photo through CameraActivity and LocationService, and the
 * saved row is read back through SqliteDBHelperPhysicalProgress. Each test starts a BackendServer
 * and grants location and camera before any screen opens; fix feeds the GPS points that each
 * screen's range check then judges. Some tests rewrite rows with SQL before searching, to keep a
 * previous stage's point or to give this device an IMEI. Others check listener counts, dialogs
 * left showing, offline fallbacks and refused cases.
 */
package com.mellato.indiramane;

import static com.mellato.indiramane.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;


import com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress;
import com.mellato.indiramane.receivers.LocationService;
import com.mellato.indiramane.screens.CameraActivity;
import com.mellato.indiramane.screens.CompleteProgressActivity;
import com.mellato.indiramane.screens.MainActivity;
import com.mellato.indiramane.screens.OTPVerifyActivity;
import com.mellato.indiramane.screens.ProgressActivity;
import com.mellato.indiramane.screens.SelectionVacantSiteActivity;
import com.mellato.indiramane.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * An official's progress photo, from the login's preferences to the saved row.
 * Beneficiaries, IMEIs and points are those of stubs/backend/data.json.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressPathTest {
    /**
     * A fresh stub per test; saved rows are compared against the OTP it issued.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        grantLocationAndCamera();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void pdoSavesAFoundationPhotoFromTheLauncher() throws Exception {
        // openProgress runs the whole login, so the preferences already hold this PDO's number and
        // OTP.
        ProgressActivity progress = openProgress(PDO_MOBILE);

        // The village and code fields are only usable once download has shown the search layout.
        download(progress);
        pick(progress, R.id.autoSearchVillage, "Bilikere");
        pick(progress, R.id.autoSearchBenfCode, "1010001 - Ramesh Gowda");
        assertEquals(": Ramesh Gowda", text(progress, R.id.txtBenfName));
        // Spinner position 1 is the foundation; 2 and 3 are used below for lintel and roof.
        stage(progress, 1);
        // The fix has to come before proceed, which judges the latest fix against the house.
        fix(12.3005, 76.29, 5); // 56 m from the house, within its 100 m
        CompleteProgressActivity complete = proceed(progress);
        // The beneficiary's own mobile is prefilled on the next screen.
        assertEquals("9845000001", text(complete, R.id.etMobNum));
        photo(complete, 12.3005, 76.29);

        // No needs a reason before it saves.
        click(complete, R.id.rbNo);
        // With No chosen and no reason picked, save only toasts and the row keeps UpdatedFlag 0.
        click(complete, R.id.btnSave);
        assertEquals(complete.getString(R.string.please_select_the_reason), ShadowToast.getTextOfLatestToast());
        assertEquals("0", row("1010001").get("UpdatedFlag"));
        AutoCompleteTextView reasons = complete.findViewById(R.id.spRemarks);
        // List position 4 is stored below as RecRemarks 5, one above the position.
        reasons.getOnItemClickListener().onItemClick(null, null, 4, 4);
        click(complete, R.id.btnSave);

        // A successful save returns to ProgressActivity.
        nextStarted(complete, ProgressActivity.class);
        Map<String, String> saved = row("1010001");
        assertEquals("1", saved.get("UpdatedFlag"));
        assertEquals("1", saved.get("vStage"));
        // Rec 1 records the No answer; NotLimit 0 records that the fix was within range, against
        // NotLimit 1 for the EO's save beyond it in the next test.
        assertEquals("1", saved.get("Rec"));
        assertEquals("5", saved.get("RecRemarks"));
        assertEquals("0", saved.get("NotLimit"));
        assertEquals("9845000001", saved.get("Mobile"));
        assertEquals(PDO_MOBILE, saved.get("Mobile_PDO"));
        // Mobile_PDO and OTP are the logged-in official's, not the beneficiary's.
        assertEquals(backend.otpFor(PDO_MOBILE), saved.get("OTP"));
        // FLat is the latitude of the photo's fix.
        assertEquals(12.3005, Double.parseDouble(saved.get("FLat")), 1e-9);
        assertStamped(saved.get("FO_OImage"));
    }

    @Test
    public void eoPicksAGpSavesBeyondTheRangeAndFindsTheGpListOffline() throws Exception {
        ProgressActivity progress = openProgress(EO_MOBILE);
        AutoCompleteTextView gps = progress.findViewById(R.id.autoSearchGP);
        // The GP list arrives after the screen opens; an EO gets two GPs, and the answer is kept
        // in GP_Resp_data for offline use.
        await(() -> gps.getAdapter() != null);
        assertEquals(2, gps.getAdapter().getCount());
        String cached = prefs().getString(Constants.GP_Resp_data, "");
        assertTrue(cached.contains("\"GPCode\":\"102\""));

        // Download without a GP sets the select_gp error on the GP field and does not proceed.
        click(progress, R.id.btnDownload); // no GP picked yet
        assertEquals(progress.getString(R.string.select_gp), gps.getError().toString());
        pick(progress, R.id.autoSearchGP, "ಗಾವಡಗೆರೆ"); // Gavadagere, GP 102
        download(progress);
        search(progress, "1020001");
        assertEquals(": Basavaraju", text(progress, R.id.txtBenfName));
        stage(progress, 1);
        fix(12.314, 76.29, 5); // 222 m from the house, beyond its 50 m: only the EO may go on
        CompleteProgressActivity complete = proceed(progress);
        photo(complete, 12.314, 76.29);
        // The No button is never touched here, and the save stores Rec 0.
        click(complete, R.id.btnSave);

        nextStarted(complete, ProgressActivity.class);
        Map<String, String> saved = row("1020001");
        assertEquals("1", saved.get("UpdatedFlag"));
        assertEquals("1", saved.get("vStage"));
        assertEquals("0", saved.get("Rec"));
        // NotLimit 1 marks a save made beyond the house's range, the pass only the EO gets.
        assertEquals("1", saved.get("NotLimit"));
        assertEquals("9845000006", saved.get("Mobile"));
        assertEquals(EO_MOBILE, saved.get("Mobile_PDO"));
        assertStamped(saved.get("FO_OImage"));

        // Offline the list comes from GP_Resp_data; with nothing kept there, only the alert is left.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ProgressActivity offline = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        assertEquals(2, ((AutoCompleteTextView) offline.findViewById(R.id.autoSearchGP)).getAdapter().getCount());
        assertEquals(offline.getString(R.string.internet_not_avail), ShadowToast.getTextOfLatestToast());
        // commit writes synchronously, so the next screen already sees the cache gone.
        prefs().edit().remove(Constants.GP_Resp_data).commit();
        ProgressActivity nothingKept = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        // No cache and no network leave the GP field without an adapter, with an alert titled
        // internet_not_avail.
        assertNull(((AutoCompleteTextView) nothingKept.findViewById(R.id.autoSearchGP)).getAdapter());
        assertEquals(offline.getString(R.string.internet_not_avail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void foundationIsRefusedOnADeviceThatIsNeitherPdoNorEo() {
        ProgressActivity progress = openProgress(PDO_MOBILE);
        download(progress);
        search(progress, "1010005"); // its PDO and EO devices are others
        stage(progress, 1);
        fix(12.306, 76.29, 5);
        // For a house whose PDO and EO devices are others, proceed on the foundation shows the
        // alert and starts nothing, even with a near, accurate fix.
        click(progress, R.id.btnProceed);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("only for PDO or EO"));
        assertNull(shadowOf(progress).getNextStartedActivity());
    }

    @Test
    public void eachConditionPathChecksTheDistanceOnBothScreensAndInThePhotoScreen() throws Exception {
        ProgressActivity progress = openProgress(PDO_MOBILE);
        download(progress);

        // 1: foundation, measured from the house (100 m).
        search(progress, "1010001");
        stage(progress, 1);
        // The two fixes are 0.001° of latitude, about 111 m, apart; the far one must be refused
        // and the near one let through.
        CompleteProgressActivity complete = proceedOnlyNear(progress, 12.3015, 76.29, 12.3005, 76.29);
        // At the near point but with 25 m accuracy, the photo button answers with an Accuracy
        // alert instead of opening the camera.
        fix(12.3005, 76.29, 25);
        click(complete, R.id.btnPhoto);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Accuracy"));
        // conditionFlag 1 is the foundation, measured from the house.
        photoOnlyNear(complete, 1, 12.3015, 76.29, 12.3005, 76.29);

        // 3: lintel with no foundation point kept here, measured from the house (50 m).
        progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        search(progress, "1010002");
        stage(progress, 2);
        // These fixes are 0.0004° apart, about 44 m, on either side of the house's 50 m.
        complete = proceedOnlyNear(progress, 12.3036, 76.29, 12.3032, 76.29);
        photoOnlyNear(complete, 3, 12.3036, 76.29, 12.3032, 76.29);

        // 2: roof where the lintel point is kept (1.1 km from the house): measured from that point
        // (100 m), so the house itself is too far even though its DataM 3 allows any distance.
        new SqliteDBHelperPhysicalProgress(app()).getWritableDatabase().execSQL("UPDATE " + SqliteDBHelperPhysicalProgress.TABLE
                + " SET vStage = 2, FLat = '12.31', FLong = '76.293' WHERE BenfCode = ?", new Object[]{"1010003"});
        progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        search(progress, "1010003");
        stage(progress, 3);
        // 12.3 lies 0.01°, about 1.1 km, from the kept point at 12.31, and 12.3095 about 56 m from
        // it.
        complete = proceedOnlyNear(progress, 12.3, 76.293, 12.3095, 76.293);
        // conditionFlag 2 marks measuring from a previous stage's point.
        photoOnlyNear(complete, 2, 12.3, 76.293, 12.3095, 76.293);
    }

    @Test
    public void aFailedDownloadEndsInTheAlertWithNoLoadingDialogLeft() {
        ProgressActivity progress = openProgress(PDO_MOBILE);
        // Remembered so the wait below can tell a newly shown alert from this one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        backend.stop(); // the network is still up
        click(progress, R.id.btnDownload);
        // The loading dialog is an AlertDialog too: wait for the one after it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(progress.getString(R.string.alert), shadowOf(alert).getTitle().toString());
        // Every other dialog shown so far must be dismissed, so no loading dialog is left under
        // the alert.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue("a dialog is left showing", shown == alert || !shown.isShowing());
        }
    }

    @Test
    public void aPhotoTakenForOneHouseAndLeftUnsavedDoesNotSaveAnother() throws Exception {
        ProgressActivity progress = openProgress(PDO_MOBILE);
        download(progress);
        search(progress, "1010001");
        stage(progress, 1);
        fix(12.3005, 76.29, 5);
        CompleteProgressActivity first = proceed(progress);
        photo(first, 12.3005, 76.29);
        // The next ProgressActivity is built from the intent this back press started.
        first.onBackPressed(); // unsaved

        progress = Robolectric.buildActivity(ProgressActivity.class, nextStarted(first, ProgressActivity.class)).setup().get();
        search(progress, "1010002");
        stage(progress, 2);
        fix(12.3032, 76.29, 5);
        CompleteProgressActivity second = proceed(progress);
        // The second house has no photo of its own, so save must refuse instead of using the first
        // house's photo.
        click(second, R.id.btnSave);
        assertEquals(second.getString(R.string.please_capture_house_photo), ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        // Neither row is marked updated.
        assertEquals("0", row("1010001").get("UpdatedFlag"));
        assertEquals("0", row("1010002").get("UpdatedFlag"));
    }

    @Test
    public void withNoLoginTheScreenBacksOutWithTheMessage() {
        ActivityController<ProgressActivity> controller = Robolectric.buildActivity(ProgressActivity.class).setup();
        // With no login stored, the screen finishes during setup with the error_500 toast.
        assertTrue(controller.get().isFinishing());
        assertEquals(controller.get().getString(R.string.error_500), ShadowToast.getTextOfLatestToast());
        // The finished screen is still driven through destroy, which must not throw after the
        // early finish.
        controller.pause().stop().destroy();
    }

    @Test
    public void anInvalidTokenIsNotKeptAndLeavesNoLoadingDialog() {
        ProgressActivity progress = openProgress(PDO_MOBILE);
        // The token callbacks are called directly: the pre-execute step, then an INVALID answer,
        // after which no ProgressDialog may still be showing.
        progress.onPreExecuteToken();
        progress.onPostResponseSuccessGetToken("bearer", "INVALID"); // as the token service may answer
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("the loading dialog is left showing", shown instanceof ProgressDialog && shown.isShowing());
        }
        download(progress); // asks for a fresh token
    }

    @Test
    public void anEoProceedLeftOnTheScreenGivesThePdoOfTheNextHouseNoPassBeyondItsRange() {
        ProgressActivity progress = openProgress(PDO_MOBILE);
        download(progress);
        // This device is the EO of 1010005 and the PDO of 1010001.
        new SqliteDBHelperPhysicalProgress(app()).getWritableDatabase().execSQL("UPDATE " + SqliteDBHelperPhysicalProgress.TABLE
                + " SET EIMEI = '356000000000001' WHERE BenfCode = ?", new Object[]{"1010005"});
        search(progress, "1010005");
        stage(progress, 1);
        click(progress, R.id.btnProceed); // no fix yet: it stays on the screen
        search(progress, "1010001");
        stage(progress, 1);
        fix(12.302, 76.29, 5); // 222 m from the house, beyond its 100 m
        click(progress, R.id.btnProceed);
        // The EO's earlier attempt on 1010005 must not carry over: the PDO of 1010001 is held to
        // its 100 m.
        assertTrue(text(progress, R.id.txtGeoBenf).startsWith(progress.getString(R.string.not_in_range)));
        assertNull(shadowOf(progress).getNextStartedActivity());
    }

    @Test
    public void bothScreensKeepOneLocationListenerAndDropItWhenClosed() {
        openProgress(PDO_MOBILE);
        // Counted after the first screen, so the second screen's listener is measured on top of
        // it.
        int before = gpsListeners();
        ActivityController<ProgressActivity> controller = Robolectric.buildActivity(ProgressActivity.class).setup();
        ProgressActivity progress = controller.get();
        download(progress);
        search(progress, "1010001");
        stage(progress, 1);
        click(progress, R.id.btnProceed); // no fix yet: asks for updates again
        // Setup plus the retry after the missing fix add only one listener.
        assertEquals(before + 1, gpsListeners());
        fix(12.3005, 76.29, 5);
        click(progress, R.id.btnProceed);
        Intent intent = nextStarted(progress, CompleteProgressActivity.class);
        // Destroying this screen removes its own listener and leaves the first screen's.
        controller.pause().stop().destroy();
        assertEquals(before, gpsListeners());

        ActivityController<CompleteProgressActivity> complete = Robolectric.buildActivity(CompleteProgressActivity.class, intent).setup();
        click(complete.get(), R.id.btnPhoto); // no fix yet on this screen: asks for updates again
        // The second press must not register again: still exactly one more than before.
        click(complete.get(), R.id.btnPhoto);
        assertEquals(before + 1, gpsListeners());
        complete.pause().stop().destroy();
        // Closing the photo screen drops its listener too.
        assertEquals(before, gpsListeners());
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        return app().getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Searches the code as typed into the code field. */
    private static void search(ProgressActivity progress, String code) {
        type(progress, R.id.etBenfCode, code);
        click(progress, R.id.btnSearch);
    }

    /** Proceed shows the distance and stays at the far point, and opens the next screen at the near one. */
    private CompleteProgressActivity proceedOnlyNear(ProgressActivity progress, double farLat, double farLon,
                                                     double nearLat, double nearLon) {
        fix(farLat, farLon, 5);
        click(progress, R.id.btnProceed);
        // The far fix writes not_in_range into the distance label and starts nothing.
        assertTrue(text(progress, R.id.txtGeoBenf).startsWith(progress.getString(R.string.not_in_range)));
        assertNull(shadowOf(progress).getNextStartedActivity());
        fix(nearLat, nearLon, 5);
        return proceed(progress);
    }

    /**
     * The photo button refuses the far point and opens the photo screen on that condition path at
     * the near one; that screen stays open while the fixes are near and closes on a far one.
     */
    private void photoOnlyNear(CompleteProgressActivity complete, int conditionFlag, double farLat, double farLon,
                               double nearLat, double nearLon) {
        String notInRange = complete.getString(R.string.not_in_range);
        // Earlier starts are cleared so the peek below sees only this button's request.
        shadowOf(complete).clearNextStartedActivities();
        fix(farLat, farLon, 5);
        click(complete, R.id.btnPhoto);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(notInRange));
        // peek leaves the request in place, so it can be read again after the near fix.
        assertNull(shadowOf(complete).peekNextStartedActivityForResult());
        fix(nearLat, nearLon, 5);
        click(complete, R.id.btnPhoto);
        Intent request = shadowOf(complete).peekNextStartedActivityForResult().intent;
        assertEquals(conditionFlag, request.getIntExtra("conditionFlag", 0));
        // As openCamera, but keeping LocationService so that it stops with its screen.
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, request).setup();
        // The service is started with the intent the camera screen sent, and kept so it can be
        // destroyed below.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        // A near fix keeps the camera open; the far one that follows closes it with not_in_range.
        fix(nearLat, nearLon, 5);
        assertFalse(camera.get().isFinishing());
        fix(farLat, farLon, 5);
        assertTrue(camera.get().isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(notInRange));
        camera.pause().stop().destroy();
        // Destroyed here so its listener does not outlive this check.
        service.destroy();
        // Cleared so the caller's next checks start empty.
        shadowOf(complete).clearNextStartedActivities();
    }

    /** From the launcher: Officials, the login, and Progress on the officials' choice it opens. */
    private ProgressActivity openProgress(String mobile) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layoutOfficers);
        nextStarted(main, OTPVerifyActivity.class);
        login(backend, mobile);
        // The choice screen is read from the application's started activities, since it is started
        // from the login rather than from main.
        Intent selection = shadowOf(app()).getNextStartedActivity();
        assertEquals(SelectionVacantSiteActivity.class.getName(), selection.getComponent().getClassName());
        SelectionVacantSiteActivity choice = Robolectric.buildActivity(SelectionVacantSiteActivity.class, selection).setup().get();
        // Clicking the Progress radio starts ProgressActivity directly.
        click(choice, R.id.rbProgress);
        Intent intent = nextStarted(choice, ProgressActivity.class);
        // Built from the started intent, so it gets the extras the choice screen put on it.
        return Robolectric.buildActivity(ProgressActivity.class, intent).setup().get();
    }

    private static void download(ProgressActivity progress) {
        click(progress, R.id.btnDownload);
        // Waits until the search layout shows, which is when searching can start.
        await(() -> progress.findViewById(R.id.searchLayout).isShown());
    }

    private static void stage(ProgressActivity progress, int stage) {
        Spinner spinner = progress.findViewById(R.id.SpStage);
        spinner.setSelection(stage);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the layout that reports the choice
    }

    private static CompleteProgressActivity proceed(ProgressActivity progress) {
        click(progress, R.id.btnProceed);
        // The next screen is built from the intent proceed started.
        Intent intent = nextStarted(progress, CompleteProgressActivity.class);
        return Robolectric.buildActivity(CompleteProgressActivity.class, intent).setup().get();
    }

    /** Takes the photo at that point through the photo screen and waits for the stamped copy. */
    private void photo(CompleteProgressActivity complete, double lat, double lon) throws Exception {
        // The first fix lets the photo button pass its range check; the second comes after the
        // camera screen and its service are open, so the photo has a fix.
        fix(lat, lon, 5);
        click(complete, R.id.btnPhoto);
        ActivityController<CameraActivity> camera = openCamera(complete);
        fix(lat, lon, 5);
        takePhoto(camera.get());
        // The camera's result goes back to the caller, which must then show the image.
        returnPhoto(complete, camera.get());
        camera.pause().stop().destroy();
        await(() -> complete.findViewById(R.id.ivShowImage).isShown());
    }

    private static Map<String, String> row(String benfCode) {
        Map<String, String> row = new HashMap<>();
        try (Cursor c = new SqliteDBHelperPhysicalProgress(app()).getReadableDatabase().rawQuery(
                "SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE + " WHERE BenfCode=?", new String[]{benfCode})) {
            assertTrue("no row for " + benfCode, c.moveToFirst());
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Every column is read as a string, so numbers are compared as text such as "1".
                row.put(c.getColumnName(i), c.getString(i));
            }
        }
        return row;
    }

}

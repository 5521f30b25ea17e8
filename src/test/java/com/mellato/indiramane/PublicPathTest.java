/*
 * Robolectric tests that drive the beneficiary screens end to end against a local backend, started
 * before each test and stopped after it. Each test builds the next activity itself from the Intent
 * the previous screen started. Simulated GPS fixes from fix() steer the distance and accuracy
 * checks on PublicActivity, PublicProgressActivity and CameraActivity. Results are read from
 * toasts and dialogs, from the public progress table in SQLite, and from what the backend
 * received. The tests always call download, then pickStage, then proceed, following the screen's
 * own order.
 */
package com.mellato.indiramane;

import static com.mellato.indiramane.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.mellato.indiramane.backgroundTasks.ValidateBackgroundTaskFragment;
import com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress;
import com.mellato.indiramane.model.SpinnerObject;
import com.mellato.indiramane.screens.CameraActivity;
import com.mellato.indiramane.screens.MainActivity;
import com.mellato.indiramane.screens.PublicActivity;
import com.mellato.indiramane.screens.PublicProgressActivity;
import com.mellato.indiramane.screens.UploadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import backend.BackendServer;

/**
 * The beneficiary's path: PublicActivity (district, code, download, stage, distance check) ->
 * PublicProgressActivity -> CameraActivity with LocationService -> the saved public progress row.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicPathTest {
    private static final String MYSURU = "21";
    /** FFlag 1, Datam 2: within BenfMeters 50 of the registered point 12.303, 76.29. */
    private static final String WALL_BENF = "1010002";
    /** FFlag 1, LFlag 1, Datam 3 (no check on the registered point 12.3, 76.293), BenfMeters 100. */
    private static final String ROOF_BENF = "1010003";
    /** FFlag, LFlag and RFlag 1: the wall stage is already captured and approved. */
    private static final String APPROVED_BENF = "1010004";
    /** Positions in the stage list: 0 is the placeholder, then stages 2, 3 and 4. */
    private static final int WALL = 1, ROOF = 2;

    /**
     * Replaced in every setUp and stopped in tearDown, so uploads(...) only holds what the current
     * test sent.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        // Runs before any activity is built, so every screen in a test starts with these grants in
        // place.
        grantLocationAndCamera();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void beneficiaryTakesTheStagePhotoAndTheStageIsSaved() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layoutBeneficiary);
        PublicActivity pub = Robolectric.buildActivity(PublicActivity.class, nextStarted(main, PublicActivity.class)).setup().get();
        download(pub, WALL_BENF);
        assertEquals(": Manjunath K", text(pub, R.id.txtBenfName));
        pickStage(pub, WALL);
        // 12.3031, 76.2901 lies about 15 m from the registered point 12.303, 76.29 (0.0001° is
        // about 11 m in each direction here), well inside BenfMeters 50.
        PublicProgressActivity progress = proceed(pub, 12.3031, 76.2901);

        // The photo button checks the current fix, so one must exist before the click.
        fix(12.3031, 76.2901, 4f);
        click(progress, R.id.btnPhoto);
        // This Datam 2 house sends conditionFlag 5 with the camera request; compare 4 for the
        // previous-stage case in thePreviousStagePointLimitsTheFix.
        assertEquals(5, shadowOf(progress).peekNextStartedActivityForResult().intent.getIntExtra("conditionFlag", 0));
        CameraActivity camera = openCamera(progress).get();
        // A second, slightly moved fix: about 31 m from the registered point, so the camera shows
        // it and keeps running. The accuracy is shown with two decimals, hence "4.00".
        fix(12.3032, 76.2902, 4f);
        assertEquals("4.00", text(camera, R.id.txtAccuracy));
        float[] toRegistered = new float[1];
        Location.distanceBetween(12.3032, 76.2902, 12.303, 76.29, toRegistered);
        // The shown distance is compared with Location.distanceBetween to the registered point
        // within 0.5 m, so it is measured to that point and not to the earlier fix.
        assertEquals(toRegistered[0], Double.parseDouble(text(camera, R.id.txtDistance)), 0.5);
        takePhoto(camera);
        returnPhoto(progress, camera);
        // The returned photo is shown asynchronously, so the test waits for the image view rather
        // than checking at once.
        await(() -> progress.findViewById(R.id.ivShowImage).isShown());

        click(progress, R.id.btnSave);
        assertEquals(progress.getString(R.string.data_saved_successfully), ShadowToast.getTextOfLatestToast());
        // Saving starts a fresh PublicActivity and finishes this screen; that Intent is reused
        // below to check the refusal for the same house.
        Intent back = nextStarted(progress, PublicActivity.class);
        assertTrue(progress.isFinishing());
        // The stored point is the camera's fix (12.3032, 76.2902), not the one used to proceed;
        // Acr keeps the float 4f as "4.0"; vStage 2 is the wall stage and UpdatedFlag 1 marks the
        // row as saved.
        try (Cursor row = new SqliteDBHelperPhysicalProgress(app()).getReadableDatabase().rawQuery(
                "SELECT vStage, FLat, FLong, Acr, UpdatedFlag, FO_OImage FROM " + SqliteDBHelperPhysicalProgress.TABLE_PUB
                        + " WHERE BenfCode=?", new String[]{WALL_BENF})) {
            assertTrue(row.moveToFirst());
            assertEquals(2, row.getInt(0));
            assertEquals("12.3032", row.getString(1));
            assertEquals("76.2902", row.getString(2));
            assertEquals("4.0", row.getString(3));
            assertEquals(1, row.getInt(4));
            assertStamped(row.getString(5));
        }

        // Back on PublicActivity, the same house is refused: its photo is already captured.
        PublicActivity again = Robolectric.buildActivity(PublicActivity.class, back).setup().get();
        download(again, WALL_BENF);
        assertEquals(again.getString(R.string.photo_already_captured), text(again, R.id.txtAlertPhotoCaptured));
        assertFalse(again.findViewById(R.id.layData).isShown());

        // The saved stage reaches the backend with its photo.
        UploadActivity upload = openUpload();
        // Uploading sends the row saved above; the test waits until the screen shows its
        // after-upload view.
        click(upload, R.id.btnUpload);
        await(() -> upload.findViewById(R.id.tvAfterUploaded).isShown());
        // The first body the backend recorded under "progress"; Stage arrives as the string "2",
        // the vStage saved above.
        JsonObject received = backend.uploads("progress").get(0);
        assertEquals(WALL_BENF, received.get("BenfCode").getAsString());
        assertEquals("2", received.get("Stage").getAsString());
        assertStamped(received.get("F_Img").getAsString());
    }

    /**
     * The network is removed before the activity is built, so onCreate already sees no connection
     * and falls back to the districts shipped in the local database.
     */
    @Test
    public void withoutNetworkTheDistrictsComeFromTheShippedDatabase() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PublicActivity pub = Robolectric.buildActivity(PublicActivity.class).setup().get();
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
        ListAdapter districts = ((AutoCompleteTextView) pub.findViewById(R.id.spinner_district)).getAdapter();
        assertEquals(3, districts.getCount());
        // The adapter lists the three districts in this order: Hassan, then Mandya, then Mysuru.
        String[] expected = {"23 Hassan", "22 Mandya", "21 Mysuru"};
        for (int i = 0; i < 3; i++) {
            SpinnerObject district = (SpinnerObject) districts.getItem(i);
            assertEquals(expected[i], district.getId() + " " + district.getValue());
        }
    }

    /**
     * Each refusal comes before the next input is supplied: no district, then no code, then a code
     * the backend does not know, then a stage already approved.
     */
    @Test
    public void downloadRefusesMissingInputAnUnknownCodeAndAnApprovedStage() {
        PublicActivity pub = Robolectric.buildActivity(PublicActivity.class).setup().get();
        AutoCompleteTextView district = pub.findViewById(R.id.spinner_district);
        // Districts load asynchronously, so the first click must wait until all three are in the
        // adapter.
        await(() -> district.getAdapter().getCount() == 3);
        click(pub, R.id.btnDownload);
        assertEquals(pub.getString(R.string.select_district), String.valueOf(district.getError()));

        pick(pub, R.id.spinner_district, "Mysuru");
        click(pub, R.id.btnDownload);
        assertEquals(pub.getString(R.string.enter_benf_code), String.valueOf(((EditText) pub.findViewById(R.id.etBenfCode)).getError()));

        // 1019999 is a code the backend has no data for, so the download ends in an alert instead
        // of filling the screen.
        download(pub, "1019999");
        AlertDialog noData = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(noData.isShowing());
        assertEquals(pub.getString(R.string.no_data_found_for_gps), shadowOf(noData).getMessage().toString());
        noData.dismiss();

        download(pub, APPROVED_BENF);
        // The refusal appears only once the wall stage is picked; Proceed stays hidden so the
        // approved stage cannot be captured again.
        pickStage(pub, WALL);
        assertEquals(pub.getString(R.string.photo_already_captured_and_ok), text(pub, R.id.txtAlertMsg));
        assertFalse(pub.findViewById(R.id.btnProceed).isShown());
    }

    /** Datam 2: the fix must lie within BenfMeters of the registered point, on every screen that checks it. */
    @Test
    public void theRegisteredPointLimitsTheFixOnEveryCheck() {
        PublicActivity pub = Robolectric.buildActivity(PublicActivity.class).setup().get();
        download(pub, WALL_BENF);
        pickStage(pub, WALL);
        // 12.304 is about 111 m north of the registered point 12.303, beyond BenfMeters 50, and is
        // refused at each of the three checks below.
        fix(12.304, 76.29, 4f);
        click(pub, R.id.btnProceed);
        assertNotInRange(text(pub, R.id.txtGeoBenf), 12.304, 76.29, 12.303, 76.29);
        // The refusal is written to txtGeoBenf and no next screen is started.
        assertNull(shadowOf(pub).getNextStartedActivity());
        // 12.3031 is about 11 m away and passes, so the test reaches the photo screen.
        PublicProgressActivity progress = proceed(pub, 12.3031, 76.29);

        fix(12.304, 76.29, 4f);
        click(progress, R.id.btnPhoto);
        assertNotInRange(ShadowToast.getTextOfLatestToast(), 12.304, 76.29, 12.303, 76.29);
        // The photo screen refuses with a toast and does not open the camera.
        assertNoCamera(progress);

        fix(12.3031, 76.29, 4f);
        click(progress, R.id.btnPhoto);
        CameraActivity camera = openCamera(progress).get();
        // The camera re-checks each new fix; moving out of range after it opened shows the toast
        // and finishes it.
        fix(12.304, 76.29, 4f);
        assertNotInRange(ShadowToast.getTextOfLatestToast(), 12.304, 76.29, 12.303, 76.29);
        assertTrue(camera.isFinishing());
    }

    /**
     * Datam 3 skips the registered point, but a point kept from the previous stage still limits the
     * fix (conditionFlag 4 on the photo screen).
     */
    @Test
    public void thePreviousStagePointLimitsTheFix() {
        // ROOF_BENF has Datam 3, so the registered point is not checked; only the stored
        // wall-stage point below limits the fix.
        PublicActivity pub = Robolectric.buildActivity(PublicActivity.class).setup().get();
        download(pub, ROOF_BENF);
        // The row is edited after the download has stored it, so the screen reads the changed
        // point when Proceed is clicked.
        pickStage(pub, ROOF);
        // the wall stage's point, kept on the device, about 1.1 km north of the registered point
        new SqliteDBHelperPhysicalProgress(app()).getWritableDatabase().execSQL("UPDATE "
                + SqliteDBHelperPhysicalProgress.TABLE_PUB + " SET vStage = 2, FLat = '12.31', FLong = '76.293' WHERE BenfCode = ?",
                new Object[]{ROOF_BENF});
        // Standing on the registered point itself is now refused: 12.3 is about 1.1 km from the
        // stored 12.31, far beyond BenfMeters 100.
        fix(12.3, 76.293, 4f);
        click(pub, R.id.btnProceed);
        assertNotInRange(text(pub, R.id.txtGeoBenf), 12.3, 76.293, 12.31, 76.293);
        assertNull(shadowOf(pub).getNextStartedActivity());
        // 12.3105 is about 55 m from 12.31, inside BenfMeters 100.
        PublicProgressActivity progress = proceed(pub, 12.3105, 76.293);

        fix(12.3, 76.293, 4f);
        click(progress, R.id.btnPhoto);
        assertNotInRange(ShadowToast.getTextOfLatestToast(), 12.3, 76.293, 12.31, 76.293);
        assertNoCamera(progress);

        fix(12.3105, 76.293, 4f);
        click(progress, R.id.btnPhoto);
        Intent request = shadowOf(progress).peekNextStartedActivityForResult().intent;
        // With a previous-stage point the camera request carries conditionFlag 4 and that point's
        // latitude as uLat, so the camera checks against the same point.
        assertEquals(4, request.getIntExtra("conditionFlag", 0));
        assertEquals(12.31, request.getDoubleExtra("uLat", 0), 0);
        CameraActivity camera = openCamera(progress).get();
        fix(12.3, 76.293, 4f);
        assertNotInRange(ShadowToast.getTextOfLatestToast(), 12.3, 76.293, 12.31, 76.293);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void photoScreenRefusesAPoorFixAndASaveWithoutPhoto() {
        PublicActivity pub = Robolectric.buildActivity(PublicActivity.class).setup().get();
        download(pub, WALL_BENF);
        pickStage(pub, WALL);
        PublicProgressActivity progress = proceed(pub, 12.3031, 76.29);

        // Accuracy 12 m is above the limit of 10 named in the dialog, so the photo is refused
        // before any distance check opens the camera.
        fix(12.3031, 76.29, 12f);
        click(progress, R.id.btnPhoto);
        AlertDialog accuracy = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(accuracy.isShowing());
        assertTrue(shadowOf(accuracy).getMessage().toString().startsWith("GPS Accuracy must come below 10"));
        assertNoCamera(progress);
        accuracy.dismiss();

        // Saving with no photo is refused by toast and nothing is started.
        click(progress, R.id.btnSave);
        assertEquals(progress.getString(R.string.please_capture_house_photo), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(progress).getNextStartedActivity());
    }

    /** A token answer that is invalid or empty is not kept: the next download asks for a new token. */
    @Test
    public void aFailedTokenAnswerDoesNotSpoilTheNextDownload() {
        PublicActivity pub = Robolectric.buildActivity(PublicActivity.class).setup().get();
        AutoCompleteTextView district = pub.findViewById(R.id.spinner_district);
        await(() -> district.getAdapter().getCount() == 3);
        // The token callback is called directly with an invalid answer; the next download must
        // still fill the screen.
        pub.onPostResponseSuccessGetToken("bearer", "INVALID");
        download(pub, WALL_BENF);
        assertEquals(": Manjunath K", text(pub, R.id.txtBenfName));
        // An empty answer (both null) must not be kept either; the second house still downloads.
        pub.onPostResponseSuccessGetToken(null, null);
        download(pub, ROOF_BENF);
        assertEquals(": Shivanna M", text(pub, R.id.txtBenfName));
    }

    /** Asking again for a fix reuses the screen's one listener, and a closed screen leaves none. */
    @Test
    public void eachScreenKeepsOneLocationListenerAndDropsItWhenClosed() {
        ActivityController<PublicActivity> pubScreen = Robolectric.buildActivity(PublicActivity.class).setup();
        PublicActivity pub = pubScreen.get();
        download(pub, WALL_BENF);
        pickStage(pub, WALL);
        // Both clicks come before any fix, so each asks for the location again; the count below
        // shows the second request did not add a listener.
        click(pub, R.id.btnProceed); // no fix yet
        click(pub, R.id.btnProceed);
        assertEquals(1, gpsListeners());
        fix(12.3031, 76.29, 4f);
        // With a fix now present, Proceed moves on to the photo screen.
        click(pub, R.id.btnProceed);
        Intent next = nextStarted(pub, PublicProgressActivity.class);
        // Destroying the screen through its controller must remove its listener.
        pubScreen.pause().stop().destroy();
        assertEquals(0, gpsListeners());

        ActivityController<PublicProgressActivity> progressScreen = Robolectric.buildActivity(PublicProgressActivity.class, next).setup();
        // The photo screen is checked the same way: two requests without a fix leave one listener,
        // and destroying the screen leaves none.
        click(progressScreen.get(), R.id.btnPhoto); // no fix yet
        click(progressScreen.get(), R.id.btnPhoto);
        assertEquals(1, gpsListeners());
        progressScreen.pause().stop().destroy();
        assertEquals(0, gpsListeners());
    }

    @Test
    public void aPhotoTakenForOneHouseAndLeftUnsavedDoesNotSaveAnother() throws Exception {
        PublicActivity pub = Robolectric.buildActivity(PublicActivity.class).setup().get();
        download(pub, WALL_BENF);
        pickStage(pub, WALL);
        // The first house is the wall house, photographed at about 11 m from its registered point.
        PublicProgressActivity first = proceed(pub, 12.3031, 76.29);
        fix(12.3031, 76.29, 4f);
        click(first, R.id.btnPhoto);
        CameraActivity camera = openCamera(first).get();
        fix(12.3031, 76.29, 4f);
        takePhoto(camera);
        returnPhoto(first, camera);
        await(() -> first.findViewById(R.id.ivShowImage).isShown());
        // Back leaves the photo unsaved and starts a PublicActivity, taken up below.
        first.onBackPressed(); // unsaved

        PublicActivity again = Robolectric.buildActivity(PublicActivity.class, nextStarted(first, PublicActivity.class)).setup().get();
        download(again, ROOF_BENF);
        pickStage(again, ROOF);
        // 12.3, 76.293 is the roof house's registered point; with no stored previous-stage point
        // for it, Proceed passes.
        PublicProgressActivity second = proceed(again, 12.3, 76.293);
        // Saving without a photo taken for this house must be refused even though the first
        // house's photo was taken.
        click(second, R.id.btnSave);
        assertEquals(second.getString(R.string.please_capture_house_photo), ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        // No row of either house may be marked saved.
        try (Cursor saved = new SqliteDBHelperPhysicalProgress(app()).getReadableDatabase().rawQuery(
                "SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_PUB + " WHERE UpdatedFlag = 1", null)) {
            assertEquals(0, saved.getCount());
        }
    }

    // ---- helpers ----

    /** Waits for the districts, picks Mysuru, types the code and downloads that house's progress. */
    private static void download(PublicActivity pub, String code) {
        AutoCompleteTextView district = pub.findViewById(R.id.spinner_district);
        // The districts load asynchronously; picking before all three are in could miss Mysuru.
        await(() -> district.getAdapter().getCount() == 3);
        pick(pub, R.id.spinner_district, "Mysuru");
        type(pub, R.id.etBenfCode, code);
        click(pub, R.id.btnDownload);
        // The download runs in a headless fragment found by its tag; waiting until its task stops
        // executing makes the screen's result visible before the helper returns.
        ValidateBackgroundTaskFragment task = (ValidateBackgroundTaskFragment)
                pub.getSupportFragmentManager().findFragmentByTag(ValidateBackgroundTaskFragment.TAG_HEADLESS_FRAGMENT);
        await(() -> !task.isTaskExecuting);
    }

    private static void pickStage(PublicActivity pub, int position) {
        ((Spinner) pub.findViewById(R.id.SpStage)).setSelection(position);
        // Idling the main looper runs the selection callback and anything it posts, so the stage's
        // checks and messages are in place when the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Proceeds from there and opens the photo screen that PublicActivity started. */
    private PublicProgressActivity proceed(PublicActivity pub, double lat, double lon) {
        // Accuracy 4 m stays under the photo screen's limit of 10.
        fix(lat, lon, 4f);
        click(pub, R.id.btnProceed);
        Intent next = nextStarted(pub, PublicProgressActivity.class);
        // PublicActivity finishes once it starts the photo screen.
        assertTrue(pub.isFinishing());
        return Robolectric.buildActivity(PublicProgressActivity.class, next).setup().get();
    }

    /** The photo screen did not open the camera (Robolectric keeps one list of started activities). */
    private static void assertNoCamera(PublicProgressActivity progress) {
        ShadowActivity.IntentForResult last = shadowOf(progress).peekNextStartedActivityForResult();
        // Passes when nothing was started for a result or when the latest request is not for
        // CameraActivity.
        assertTrue(last == null || !last.intent.getComponent().getClassName().equals(CameraActivity.class.getName()));
    }

    /** The refusal names the distance in metres from the fix to the point it was held to. */
    private static void assertNotInRange(String message, double lat, double lon, double pointLat, double pointLon) {
        String prefix = app().getString(R.string.not_in_range);
        // The message is the not_in_range text followed directly by a number of metres.
        assertTrue(message, message.startsWith(prefix));
        float[] metres = new float[1];
        Location.distanceBetween(lat, lon, pointLat, pointLon, metres);
        // The parsed number must match Location.distanceBetween from the fix to the point within 1
        // m; for 12.304 against 12.303 that is about 111 m.
        assertEquals(metres[0], Double.parseDouble(message.substring(prefix.length())), 1.0);
    }

}

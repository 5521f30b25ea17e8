/*
 * Drives UploadActivity under Robolectric against a BackendServer started for each test, with rows
 * written straight into the four tables of SqliteDBHelperPhysicalProgress. Each test seeds rows
 * through saveSite or saveStage with UpdatedFlag = 1, opens the upload screen and clicks upload.
 * It then waits on the screen, the dialogs or the headless task fragment. Finally it checks the
 * screen counters, the JSON the backend recorded per upload kind, and saved(), the count of rows
 * still pending. A BenfCode of 1999999 is answered with "Invalid BenfCode", and stopping the
 * backend before the click produces a network failure.
 */
package com.mellato.indiramane;

import static com.mellato.indiramane.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.mellato.indiramane.backgroundTasks.ValidateBackgroundTaskFragment;
import com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress;
import com.mellato.indiramane.screens.MainActivity;
import com.mellato.indiramane.screens.UploadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** The upload of every saved row, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Encoded once and stored in every photo column, so the uploaded photo fields can be compared
     * with this exact string.
     */
    private static final String PHOTO = Base64.encodeToString("stamped photo bytes".getBytes(), Base64.DEFAULT);
    /**
     * A new server for each test, stopped in tearDown.
     */
    private BackendServer backend;
    /**
     * One writable handle shared by the seeding helpers and saved(), so the test sees the same
     * tables the activity reads.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        db = new SqliteDBHelperPhysicalProgress(app()).getWritableDatabase();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A site record as VacantSiteActivity or SurveyActivity saves it. */
    private void saveSite(String table, String benfCode) {
        // The table name is concatenated because SQL parameters cannot bind identifiers; the
        // values are bound in order. The row carries UpdatedFlag = 1, which makes saved() count it
        // as pending, and SLat '12.3' is expected back as vLat "12.3".
        db.execSQL("INSERT INTO " + table + " (DistrictCode, TalukCode, GPCode, BenfCode, S_Flag, SLat, SLong, Site_out, Site_outCaptureDate,"
                + " P_Flag, PLat, Plong, Present_out, P_outCaptureDate, BPFlag, Benf_Photo_Out, Benf_Photo_OutCaptureDate, vIMEI,"
                + " PFFound, PFStatus, Mobile_PDO, OTP, UpdatedFlag) VALUES (21, 5, 101, ?, 1, '12.3', '76.284', ?, '17/12/2026  10:00 AM',"
                + " 1, '12.3001', '76.2841', ?, '17/12/2026  10:01 AM', 2, ?, '17/12/2026  10:02 AM', '356000000000001', 0, 2, ?, '1234', 1)",
                new Object[]{benfCode, PHOTO, PHOTO, PHOTO, PDO_MOBILE});
    }

    /** A progress stage as CompleteProgressActivity or PublicProgressActivity saves it. */
    private void saveStage(String table, String benfCode, int stage) {
        // vStage is bound from stage and is expected back as "Stage". FO_OImage is expected back
        // as "F_Img", and FLong '76.29' as "vLong".
        db.execSQL("INSERT INTO " + table + " (DistrictCode, TalukCode, GPCode, BenfCode, vStage, FLat, FLong, Acr, FO_OImage, FO_OImageCaptureDate,"
                + " FFlag, Rec, RecRemarks, RecRemarksText, NotLimit, AlreadyOK, Mobile, Mobile_PDO, Email, OTP, vIMEI, UpdatedFlag)"
                + " VALUES (21, 5, 101, ?, ?, '12.303', '76.29', '4.5', ?, '17/12/2026  10:05 AM', 1, 0, 0, datetime('now','utc'), 0, 0,"
                + " '9845000002', ?, '0', '1234', '9845000002', 1)", new Object[]{benfCode, stage, PHOTO, PDO_MOBILE});
    }

    /**
     * Sums the pending rows (UpdatedFlag = 1) over all four tables; for example, two seeded rows
     * with one uploaded gives 1, and a finished upload gives 0.
     */
    private long saved() {
        long rows = 0;
        for (String table : new String[]{SqliteDBHelperPhysicalProgress.TABLE, SqliteDBHelperPhysicalProgress.TABLE_PUB,
                SqliteDBHelperPhysicalProgress.TABLE_Survey, SqliteDBHelperPhysicalProgress.TABLE_Vacant}) {
            rows += DatabaseUtils.queryNumEntries(db, table, "UpdatedFlag = 1");
        }
        return rows;
    }

    @Test
    public void uploadsEverySavedRowOfTheFourTables() {
        // One row per table, each with its own BenfCode, so every upload kind is exercised once.
        saveSite(SqliteDBHelperPhysicalProgress.TABLE_Vacant, "1017001");
        saveSite(SqliteDBHelperPhysicalProgress.TABLE_Survey, "1015001");
        saveStage(SqliteDBHelperPhysicalProgress.TABLE, "1010001", 1);
        saveStage(SqliteDBHelperPhysicalProgress.TABLE_PUB, "1010003", 3);
        UploadActivity upload = openUpload();
        // Before any upload, the total and the not-uploaded counters both equal the four seeded
        // rows.
        assertEquals("4", text(upload, R.id.tvTotalUpload));
        assertEquals("4", text(upload, R.id.tvNotUploaded));

        click(upload, R.id.btnUpload);
        // tvAfterUploaded only becomes visible once the whole chain has ended, so this is the
        // point to check the results.
        await(() -> upload.findViewById(R.id.tvAfterUploaded).isShown());

        assertEquals("4", text(upload, R.id.tvAlreadyUploaded));
        assertEquals("0", text(upload, R.id.tvNotUploaded));
        assertTrue(upload.findViewById(R.id.btnOk).isShown());
        assertEquals(0, saved());
        // Both site tables post to their own kinds ("vacant", "survey"), and Site_out is expected
        // back as Site_photo.
        JsonObject vacant = backend.uploads("vacant").get(0);
        assertEquals("1017001", vacant.get("BenfCode").getAsString());
        assertEquals(PHOTO, vacant.get("Site_photo").getAsString());
        assertEquals("12.3", vacant.get("vLat").getAsString());
        assertEquals("1015001", backend.uploads("survey").get(0).get("BenfCode").getAsString());
        // Both progress tables post to "progress": the TABLE row arrives first (index 0) and the
        // TABLE_PUB row second (index 1).
        JsonObject official = backend.uploads("progress").get(0), beneficiary = backend.uploads("progress").get(1);
        assertEquals("1010001", official.get("BenfCode").getAsString());
        assertEquals("1", official.get("Stage").getAsString());
        assertEquals(PHOTO, official.get("F_Img").getAsString());
        assertEquals("76.29", official.get("vLong").getAsString());
        assertEquals("1010003", beneficiary.get("BenfCode").getAsString());
        assertEquals("3", beneficiary.get("Stage").getAsString());
    }

    @Test
    public void aRefusedRowStaysAndStopsTheChain() {
        // The vacant row is refused, and the progress row after it must never be sent.
        saveSite(SqliteDBHelperPhysicalProgress.TABLE_Vacant, "1999999");
        saveStage(SqliteDBHelperPhysicalProgress.TABLE, "1010001", 1);
        UploadActivity upload = openUpload();
        click(upload, R.id.btnUpload);
        ValidateBackgroundTaskFragment tasks = (ValidateBackgroundTaskFragment) upload.getSupportFragmentManager()
                .findFragmentByTag(ValidateBackgroundTaskFragment.TAG_HEADLESS_FRAGMENT);
        // After a refusal the after-upload text may never appear, so the wait is on the headless
        // fragment's task flag instead.
        await(() -> !tasks.isTaskExecuting);

        // Both rows stay pending: the refused one and the one the chain never reached.
        assertEquals(2, saved());
        assertTrue(backend.uploads("progress").isEmpty());
        assertEquals("0", text(upload, R.id.tvAlreadyUploaded));
        assertEquals("2", text(upload, R.id.tvNotUploaded));
    }

    @Test
    public void aRefusedRowOfEachTableEndsInTheAlertWithNoLoadingDialogLeft() {
        // One round per table. Each round seeds a single refused row, opens a fresh screen, and
        // deletes that table's rows at the end, so the next round again starts with exactly one
        // pending row.
        for (String table : new String[]{SqliteDBHelperPhysicalProgress.TABLE_Vacant, SqliteDBHelperPhysicalProgress.TABLE_Survey,
                SqliteDBHelperPhysicalProgress.TABLE, SqliteDBHelperPhysicalProgress.TABLE_PUB}) {
            // The two progress tables take stage rows; the vacant and survey tables take site
            // rows.
            if (table.equals(SqliteDBHelperPhysicalProgress.TABLE) || table.equals(SqliteDBHelperPhysicalProgress.TABLE_PUB)) {
                saveStage(table, "1999999", 1);
            } else {
                saveSite(table, "1999999");
            }
            UploadActivity upload = openUpload();
            // getLatestAlertDialog still returns dialogs from earlier rounds, so the wait compares
            // against the dialog seen before the click.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            click(upload, R.id.btnUpload);
            // The loading dialog is an AlertDialog too: wait for the one after it.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(alert.isShowing());
            assertEquals("Invalid BenfCode", shadowOf(alert).getMessage().toString());
            // Every dialog shown so far, from any round, must be either this alert or closed, so
            // the loading dialog must have been dismissed.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                assertTrue("a dialog is left showing: " + table, shown == alert || !shown.isShowing());
            }
            assertEquals(1, saved());
            alert.dismiss();
            db.delete(table, null, null);
        }
    }

    @Test
    public void anUploadAnsweredAfterTheScreenIsRecreatedDeletesItsRowAndGoesOn() throws Exception {
        saveSite(SqliteDBHelperPhysicalProgress.TABLE_Vacant, "1017001");
        saveStage(SqliteDBHelperPhysicalProgress.TABLE, "1010001", 1);
        // The upload screen is reached through MainActivity's layoutUpload, and is then built from
        // the intent that MainActivity actually started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.layoutUpload);
        ActivityController<UploadActivity> upload = Robolectric.buildActivity(UploadActivity.class, nextStarted(main, UploadActivity.class)).setup();
        upload.get().findViewById(R.id.btnUpload).performClick();
        // Runs the main looper one task at a time until the token's answer has sent the vacant row,
        // so that row's answer is still to come when the screen is made anew (a rotation).
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Fails the test after 15 seconds if the vacant upload is never recorded.
        long deadline = System.currentTimeMillis() + 15000;
        while (backend.uploads("vacant").isEmpty()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            if (looper.isIdle()) Thread.sleep(5); else looper.runOneTask();
        }
        // Recreates the activity while the vacant row's answer is still pending, so that answer
        // reaches the new instance.
        upload.recreate();
        await(() -> upload.get().findViewById(R.id.tvAfterUploaded).isShown());

        assertEquals(0, saved());
        // A size of 1 shows the vacant row was not sent again after recreation, and the progress
        // row still followed.
        assertEquals(1, backend.uploads("vacant").size());
        assertEquals("1010001", backend.uploads("progress").get(0).get("BenfCode").getAsString());
    }

    @Test
    public void aNetworkFailureShowsTheAlertAndKeepsTheRows() {
        saveStage(SqliteDBHelperPhysicalProgress.TABLE_PUB, "1010003", 3);
        UploadActivity upload = openUpload();
        // Stopped after the screen has opened and loaded its counts, so only the upload request
        // itself fails.
        backend.stop();
        click(upload, R.id.btnUpload);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(app().getString(R.string.alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A failed request leaves the row pending.
        assertEquals(1, saved());
    }

    @Test
    public void withNothingSavedOnlyOkShows() {
        UploadActivity upload = openUpload();
        // With no pending rows, the upload button stays hidden and the no-data message shows
        // instead.
        assertFalse(upload.findViewById(R.id.btnUpload).isShown());
        assertEquals(app().getString(R.string.no_data_to_upload), text(upload, R.id.tvAfterUploaded));
        click(upload, R.id.btnOk);
        // Ok closes the screen.
        assertTrue(upload.isFinishing());
    }
}

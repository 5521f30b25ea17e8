/*
 * Uploads records captured on the device from four SQLite tables to a server, one row at a time,
 * and shows how many are done and how many are left. onCreate counts the rows flagged
 * UpdatedFlag=1 in each table and attaches a headless ValidateBackgroundTaskFragment. Tapping
 * upload first fetches a token, and a valid token starts a chain that empties the vacant-site
 * table, then the survey table, then TABLE, then TABLE_PUB. Each upload method sends the first
 * flagged row; its success callback deletes that BenfCode, updates the counters and calls the same
 * method again, which moves to the next table once the current one is empty. Any reply other than
 * "0" stops the chain with an alert.
 */
package com.mellato.indiramane.screens;

import static com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress.TABLE;
import static com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress.TABLE_PUB;
import static com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress.TABLE_Survey;
import static com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress.TABLE_Vacant;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.mellato.indiramane.R;
import com.mellato.indiramane.backgroundTasks.ValidateBackgroundTaskFragment;
import com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress;
import com.mellato.indiramane.model.UploadProgress;
import com.mellato.indiramane.model.UploadSurvey;
import com.mellato.indiramane.model.UploadVacantSite;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The fragment reports each request's start and result through this interface, and those callbacks
 * are what move the upload chain forward, since no loop drives it.
 */
public class UploadActivity extends AppCompatActivity implements ValidateBackgroundTaskFragment.BackgroundCallBackInterface {
    Button btnUpload,btnOk;

    /**
     * count_AfterUpload counts the successes in this visit, and count_TotalCaptured is fixed in
     * onCreate. count_BalanceRecord starts equal to the total and drops by one on each success, so
     * After plus Balance always equals Total.
     */
    int count_AfterUpload = 0;
    int count_TotalCaptured = 0;
    int count_BalanceRecord;
    TextView tvTotalUpload,tvAlreadyUploaded,tvAfterUploaded,tvNotUploaded;
    List<UploadProgress> uploadProgressList;
    SQLiteDatabase database;
    SQLiteOpenHelper openHelper;
    /**
     * BenfCode of the single row currently in flight, shared by all four tables. The success
     * callbacks delete by this value, so only one upload may be outstanding at a time. It and the
     * token are static so that an activity recreated mid-upload (rotation) still has them when the
     * result arrives.
     */
    static String vBenfCode;
    /**
     * Column name used in every query here; only rows holding 1 are counted and uploaded.
     */
    String tblUpdatedFlag = "UpdatedFlag";
    /**
     * A single spinner serves every step; it is dismissed only when TABLE_PUB is found empty, when
     * the token is rejected, or when an error reply arrives.
     */
    ProgressDialog dialog;
    /**
     * Pending counts for each table, read once in onCreate and not refreshed while the upload
     * runs.
     */
    int countProgress = 0;
    int countPUBProgress = 0;
    int countVacant = 0;
    int countSurvey = 0;
    /**
     * Static like vBenfCode; set by the token callback and sent with every record request.
     */
    static String accessToken , tokenType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_name));

        // Keeps the display awake so the device does not sleep partway through a long chain of
        // round trips.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        btnUpload = findViewById(R.id.btnUpload);
        btnOk = findViewById(R.id.btnOk);
        btnOk.setVisibility(View.GONE);
        tvTotalUpload = findViewById(R.id.tvTotalUpload);
        tvAlreadyUploaded = findViewById(R.id.tvAlreadyUploaded);
        tvNotUploaded = findViewById(R.id.tvNotUploaded);
        tvAfterUploaded = findViewById(R.id.tvAfterUploaded);
        tvAfterUploaded.setVisibility(View.GONE);

        // Touching outside the spinner does not close it while a request runs.
        dialog = new ProgressDialog(this, R.style.CustomDialog);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading_please_wait));
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);

        openHelper = new SqliteDBHelperPhysicalProgress(this);
        database = openHelper.getWritableDatabase();
        uploadProgressList = new ArrayList<>();

        // Only the row count is kept; the cursor is closed right away.
        Cursor cursor = database.rawQuery("Select * from " + TABLE + " where " + tblUpdatedFlag + "=1", null);
        countProgress = cursor.getCount();
        cursor.close();

        Cursor cursorPUB = database.rawQuery("Select * from " + TABLE_PUB + " where " + tblUpdatedFlag + "=1", null);
        countPUBProgress = cursorPUB.getCount();
        cursorPUB.close();

        Cursor cursorV = database.rawQuery("Select * from " + TABLE_Vacant + " where " + tblUpdatedFlag + "=1", null);
        countVacant = cursorV.getCount();
        cursorV.close();

        Cursor cursorSur = database.rawQuery("Select * from " + TABLE_Survey + " where " + tblUpdatedFlag + "=1", null);
        countSurvey = cursorSur.getCount();
        cursorSur.close();

        // Example: 2 vacant, 1 survey, 0 progress and 0 PUB rows give a total of 3, shown as 3
        // total, 0 uploaded and 3 not uploaded.
        count_TotalCaptured = countProgress + countPUBProgress + countVacant + countSurvey;
        count_AfterUpload = 0;
        // count_AfterUpload is 0 at this point, so the balance starts equal to the total.
        count_BalanceRecord = count_TotalCaptured + count_AfterUpload;

        // When nothing is flagged, the upload button is hidden and Ok is shown with the no-data
        // message, so no upload can be started from this screen.
        if (count_TotalCaptured > 0) {
            tvTotalUpload.setText(String.valueOf(count_TotalCaptured));
            tvAlreadyUploaded.setText(String.valueOf(count_AfterUpload));
            tvNotUploaded.setText(String.valueOf(count_BalanceRecord));
        } else {
            tvTotalUpload.setText("0");
            tvAlreadyUploaded.setText("0");
            tvNotUploaded.setText("0");
            btnUpload.setVisibility(View.GONE);
            btnOk.setVisibility(View.VISIBLE);
            tvAfterUploaded.setText(getString(R.string.no_data_to_upload));
            tvAfterUploaded.setVisibility(View.VISIBLE);
        }
        FragmentManager fm = getSupportFragmentManager();

        // Looks up the headless fragment by tag first, so a recreated activity reuses the one
        // whose request may still be running instead of adding a second.
        backgroundTaskFragment = (ValidateBackgroundTaskFragment) fm.findFragmentByTag("headless_fragment_rgrhcl");

        if (backgroundTaskFragment == null) {
            backgroundTaskFragment = new ValidateBackgroundTaskFragment();
            fm.beginTransaction().add(backgroundTaskFragment, "headless_fragment_rgrhcl").commit();
        }
        // If a request is still running after recreation, the spinner is shown again over the new
        // layout.
        if (backgroundTaskFragment.isTaskExecuting){
            dialog.show();
        }
    }

    public void onClickUpload(View view) {
        // Without an active, connected network only the alert appears and nothing is sent.
        if (isNetworkAvailable()) {
            dialog.show();
            tvAfterUploaded.setVisibility(View.GONE);
            // The helper is closed and reopened so the chain runs on a freshly opened writable
            // handle; closing the old one first leaves only one open.
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();

            // Only the token is requested here; record uploads begin in
            // onPostResponseSuccessGetToken.
            backgroundTaskFragment.startBackgroundTask_GenerateToken(getString(R.string.api_url));
        } else {
            buildAlert_Internet();
        }
    }
    /**
     * Sends only the first flagged vacant-site row. Its success callback deletes that row and
     * calls this method again, so the table empties one row per round trip. When no flagged rows
     * remain, control passes to UploadSurvey, the next table in the chain.
     */
    public void UploadVacant() {
        Cursor cursorV = database.rawQuery("Select * from " + TABLE_Vacant + " where " + tblUpdatedFlag + "=1", null);
        if (cursorV.getCount() > 0) {
            if (cursorV.moveToFirst()) {
                // Stored before sending because the success callback deletes by this value.
                vBenfCode = cursorV.getString(cursorV.getColumnIndexOrThrow("BenfCode"));
                UploadVacantSite uploadVacantSite = new UploadVacantSite();
                uploadVacantSite.setDistrictCode(cursorV.getString(cursorV.getColumnIndexOrThrow("DistrictCode")));
                uploadVacantSite.setTalukcode(cursorV.getString(cursorV.getColumnIndexOrThrow("TalukCode")));
                uploadVacantSite.setGPCode(cursorV.getString(cursorV.getColumnIndexOrThrow("GPCode")));
                uploadVacantSite.setBenfCode(cursorV.getString(cursorV.getColumnIndexOrThrow("BenfCode")));
                // Stage, Frec and Email are fixed to "0" for vacant sites instead of being read
                // from the row.
                uploadVacantSite.setStage("0");
                uploadVacantSite.setvLat(cursorV.getString(cursorV.getColumnIndexOrThrow("SLat")));
                uploadVacantSite.setvLong(cursorV.getString(cursorV.getColumnIndexOrThrow("SLong")));
                uploadVacantSite.setFrec("0");
                uploadVacantSite.setIMEI(cursorV.getString(cursorV.getColumnIndexOrThrow("vIMEI")));
                uploadVacantSite.setPFFound(cursorV.getString(cursorV.getColumnIndexOrThrow("PFFound")));
                uploadVacantSite.setPFstatus(cursorV.getString(cursorV.getColumnIndexOrThrow("PFStatus")));
                uploadVacantSite.setMobile(cursorV.getString(cursorV.getColumnIndexOrThrow("Mobile")));
                uploadVacantSite.setMobile_PDO(cursorV.getString(cursorV.getColumnIndexOrThrow("Mobile_PDO")));
                uploadVacantSite.setSite_photo(cursorV.getString(cursorV.getColumnIndexOrThrow("Site_out")));
                uploadVacantSite.setSite_outCaptureDate(cursorV.getString(cursorV.getColumnIndexOrThrow("Site_outCaptureDate")));
                uploadVacantSite.setPresent_photo(cursorV.getString(cursorV.getColumnIndexOrThrow("Present_out")));
                uploadVacantSite.setP_outCaptureDate(cursorV.getString(cursorV.getColumnIndexOrThrow("P_outCaptureDate")));
                uploadVacantSite.setBenf_Photo_Out(cursorV.getString(cursorV.getColumnIndexOrThrow("Benf_Photo_Out")));
                uploadVacantSite.setBenf_Photo_OutCaptureDate(cursorV.getString(cursorV.getColumnIndexOrThrow("Benf_Photo_OutCaptureDate")));
                uploadVacantSite.setBFlag(cursorV.getString(cursorV.getColumnIndexOrThrow("BPFlag")));
                uploadVacantSite.setLat1(cursorV.getString(cursorV.getColumnIndexOrThrow("PLat")));
                uploadVacantSite.setLong1(cursorV.getString(cursorV.getColumnIndexOrThrow("Plong")));
                uploadVacantSite.setGeoDup(cursorV.getString(cursorV.getColumnIndexOrThrow("GeoDup")));
                uploadVacantSite.setEmail("0");

                dialog.show();

                backgroundTaskFragment.startBackgroundVacant(getString(R.string.api_url), tokenType, accessToken, uploadVacantSite);
            }
            cursorV.close();
        } else {
            cursorV.close();
            UploadSurvey();
        }
    }

    /**
     * Same pattern for the survey table: send the first flagged row, repeat after each success,
     * and move on to UploadProgress once the table is empty.
     */
    public void UploadSurvey() {
        Cursor cursor = database.rawQuery("Select * from " + TABLE_Survey + " where " + tblUpdatedFlag + "=1", null);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                vBenfCode = cursor.getString(cursor.getColumnIndexOrThrow("BenfCode"));
                String benfPhOut;
                // A NULL Benf_Photo_Out column comes back as Java null; it is replaced by the
                // four-letter text "null" so the request carries a string in that field.
                benfPhOut = cursor.getString(cursor.getColumnIndexOrThrow("Benf_Photo_Out"));
                if (benfPhOut == null) {
                    benfPhOut = "null";
                }
                UploadSurvey uploadSurvey = new UploadSurvey();
                uploadSurvey.setDistrictCode(cursor.getString(cursor.getColumnIndexOrThrow("DistrictCode")));
                uploadSurvey.setTalukcode(cursor.getString(cursor.getColumnIndexOrThrow("TalukCode")));
                uploadSurvey.setGPCode(cursor.getString(cursor.getColumnIndexOrThrow("GPCode")));
                uploadSurvey.setBenfCode(cursor.getString(cursor.getColumnIndexOrThrow("BenfCode")));
                // Stage, Frec, Mobile, GeoDup and Email are fixed to "0" for surveys.
                uploadSurvey.setStage("0");
                uploadSurvey.setvLat(cursor.getString(cursor.getColumnIndexOrThrow("SLat")));
                uploadSurvey.setvLong(cursor.getString(cursor.getColumnIndexOrThrow("SLong")));
                uploadSurvey.setFrec("0");
                uploadSurvey.setIMEI(cursor.getString(cursor.getColumnIndexOrThrow("vIMEI")));
                uploadSurvey.setPFFound(cursor.getString(cursor.getColumnIndexOrThrow("PFFound")));
                uploadSurvey.setPFstatus(cursor.getString(cursor.getColumnIndexOrThrow("PFStatus")));
                uploadSurvey.setMobile("0");
                uploadSurvey.setMobile_PDO(cursor.getString(cursor.getColumnIndexOrThrow("Mobile_PDO")));
                uploadSurvey.setSite_photo(cursor.getString(cursor.getColumnIndexOrThrow("Site_out")));
                uploadSurvey.setPresent_photo(cursor.getString(cursor.getColumnIndexOrThrow("Present_out")));
                uploadSurvey.setP_outCaptureDate(cursor.getString(cursor.getColumnIndexOrThrow("P_outCaptureDate")));
                uploadSurvey.setBenf_Photo_OutCaptureDate(cursor.getString(cursor.getColumnIndexOrThrow("Benf_Photo_OutCaptureDate")));
                uploadSurvey.setBenf_Photo_Out(benfPhOut);
                uploadSurvey.setBFlag(cursor.getString(cursor.getColumnIndexOrThrow("BPFlag")));
                uploadSurvey.setLat1(cursor.getString(cursor.getColumnIndexOrThrow("PLat")));
                uploadSurvey.setLong1(cursor.getString(cursor.getColumnIndexOrThrow("Plong")));
                uploadSurvey.setGeoDup("0");
                uploadSurvey.setEmail("0");

                dialog.show();

                backgroundTaskFragment.startBackgroundSurvey(getString(R.string.api_url), tokenType, accessToken, uploadSurvey);

            }
            cursor.close();
        } else {
            UploadProgress();
            cursor.close();
        }
    }

    /**
     * Empties TABLE with the same pattern, then passes control to UploadPUBProgress. Unlike the
     * vacant and survey uploads, every field here, including stage, coordinates and email, is read
     * from the row.
     */
    public void UploadProgress() {
        Cursor cr = database.rawQuery("Select * from " + TABLE + " where " + tblUpdatedFlag + "=1", null);
        if (cr.getCount() > 0) {
            if (cr.moveToFirst()) {
                vBenfCode = cr.getString(cr.getColumnIndexOrThrow("BenfCode"));
                UploadProgress uploadProgress = new UploadProgress();
                uploadProgress.setDistrictCode(cr.getString(cr.getColumnIndexOrThrow("DistrictCode")));
                uploadProgress.setTalukcode(cr.getString(cr.getColumnIndexOrThrow("TalukCode")));
                uploadProgress.setGPCode(cr.getString(cr.getColumnIndexOrThrow("GPCode")));
                uploadProgress.setBenfCode(cr.getString(cr.getColumnIndexOrThrow("BenfCode")));
                uploadProgress.setStage(cr.getString(cr.getColumnIndexOrThrow("vStage")));
                uploadProgress.setvLat(cr.getString(cr.getColumnIndexOrThrow("FLat")));
                uploadProgress.setvLong(cr.getString(cr.getColumnIndexOrThrow("FLong")));
                uploadProgress.setFrec(cr.getString(cr.getColumnIndexOrThrow("Rec")));
                uploadProgress.setIMEI(cr.getString(cr.getColumnIndexOrThrow("vIMEI")));
                uploadProgress.setF_Img(cr.getString(cr.getColumnIndexOrThrow("FO_OImage")));
                uploadProgress.setFO_OImageCaptureDate(cr.getString(cr.getColumnIndexOrThrow("FO_OImageCaptureDate")));
                uploadProgress.setOTP(cr.getString(cr.getColumnIndexOrThrow("OTP")));
                uploadProgress.setvRecRem(cr.getString(cr.getColumnIndexOrThrow("RecRemarks")));
                uploadProgress.setRecRemarks(cr.getString(cr.getColumnIndexOrThrow("RecRemarksText")));
                uploadProgress.setAcc(cr.getString(cr.getColumnIndexOrThrow("Acr")));
                uploadProgress.setALOk(cr.getString(cr.getColumnIndexOrThrow("AlreadyOK")));
                uploadProgress.setNotLimit(cr.getString(cr.getColumnIndexOrThrow("NotLimit")));
                uploadProgress.setMobile(cr.getString(cr.getColumnIndexOrThrow("Mobile")));
                uploadProgress.setMobile_PDO(cr.getString(cr.getColumnIndexOrThrow("Mobile_PDO")));
                uploadProgress.setEmail(cr.getString(cr.getColumnIndexOrThrow("Email")));

                dialog.show();

                backgroundTaskFragment.startBackgroundProgress(getString(R.string.api_url), tokenType, accessToken, uploadProgress);
            }
            cr.close();
        } else {
            UploadPUBProgress();
            cr.close();
        }
    }

    /**
     * Last table in the chain. It builds the same UploadProgress model as UploadProgress, but from
     * TABLE_PUB, and sends it through the PUB request.
     */
    public void UploadPUBProgress() {
        Cursor cr = database.rawQuery("Select * from " + TABLE_PUB + " where " + tblUpdatedFlag + "=1", null);
        if (cr.getCount() > 0) {
            if (cr.moveToFirst()) {
                vBenfCode = cr.getString(cr.getColumnIndexOrThrow("BenfCode"));
                UploadProgress uploadProgress = new UploadProgress();
                uploadProgress.setDistrictCode(cr.getString(cr.getColumnIndexOrThrow("DistrictCode")));
                uploadProgress.setTalukcode(cr.getString(cr.getColumnIndexOrThrow("TalukCode")));
                uploadProgress.setGPCode(cr.getString(cr.getColumnIndexOrThrow("GPCode")));
                uploadProgress.setBenfCode(cr.getString(cr.getColumnIndexOrThrow("BenfCode")));
                uploadProgress.setStage(cr.getString(cr.getColumnIndexOrThrow("vStage")));
                uploadProgress.setvLat(cr.getString(cr.getColumnIndexOrThrow("FLat")));
                uploadProgress.setvLong(cr.getString(cr.getColumnIndexOrThrow("FLong")));
                uploadProgress.setFrec(cr.getString(cr.getColumnIndexOrThrow("Rec")));
                uploadProgress.setIMEI(cr.getString(cr.getColumnIndexOrThrow("vIMEI")));
                uploadProgress.setF_Img(cr.getString(cr.getColumnIndexOrThrow("FO_OImage")));
                uploadProgress.setFO_OImageCaptureDate(cr.getString(cr.getColumnIndexOrThrow("FO_OImageCaptureDate")));
                uploadProgress.setOTP(cr.getString(cr.getColumnIndexOrThrow("OTP")));
                uploadProgress.setvRecRem(cr.getString(cr.getColumnIndexOrThrow("RecRemarks")));
                uploadProgress.setRecRemarks(cr.getString(cr.getColumnIndexOrThrow("RecRemarksText")));
                uploadProgress.setAcc(cr.getString(cr.getColumnIndexOrThrow("Acr")));
                uploadProgress.setALOk(cr.getString(cr.getColumnIndexOrThrow("AlreadyOK")));
                uploadProgress.setNotLimit(cr.getString(cr.getColumnIndexOrThrow("NotLimit")));
                uploadProgress.setMobile(cr.getString(cr.getColumnIndexOrThrow("Mobile")));
                uploadProgress.setMobile_PDO(cr.getString(cr.getColumnIndexOrThrow("Mobile_PDO")));
                uploadProgress.setEmail(cr.getString(cr.getColumnIndexOrThrow("Email")));

                dialog.show();

                backgroundTaskFragment.startBackgroundPUBProgress(getString(R.string.api_url), tokenType, accessToken, uploadProgress);

            }
            cr.close();
        } else {
            // Reaching this branch is the normal end of a full upload, so the spinner is dismissed
            // here.
            dialog.dismiss();
            cr.close();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The alert cannot be cancelled by tapping outside it, so the user must press OK; nothing is
     * retried afterwards.
     */
    private void buildAlert_Internet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.internet_not_avail))
                .setMessage(getString(R.string.switch_on_internet))
                .setIcon(R.drawable.ic_error_black_24dp)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    dialog.cancel();
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Ok leaves the screen the same way as the back key and the up arrow.
     */
    public void onClickOk(View view) {
        onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Set in onCreate to either the reused fragment or a newly added one; every request in the
     * chain goes through it.
     */
    ValidateBackgroundTaskFragment backgroundTaskFragment;

    @Override
    public void onPreExecuteToken() {
        dialog.show();
    }

    @Override
    public void onPostResponseSuccessGetToken(String token_Type, String access_Token) {
        tokenType = token_Type;
        accessToken = access_Token;
        if (accessToken == null || accessToken.equals("") || accessToken.contains("INVALID") || tokenType == null || tokenType.equals("") || tokenType.contains("INVALID")) {
            dialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(getString(R.string.status))
                    .setMessage(getString(R.string.something_went_wrong_try_again))
                    .setIcon(R.drawable.ic_notifications_black_24dp)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok),
                            (dialog, id) -> {
                                dialog.cancel();
                            });
            AlertDialog alert = builder.create();
            alert.show();
            // The button exists only after the dialog has been created, so its text size is set
            // after show().
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        } else {
            UploadVacant();
        }
    }

    @Override
    public void onPreExecuteVacant() {
        dialog.show();
    }

    @Override
    public void onPostResponseSuccessVacant(String strData) {
        // A reply of "0" means the record was accepted. The delete matches on vBenfCode, so every
        // TABLE_Vacant row with that BenfCode is removed while the counters move by one. Example:
        // with total 3, the first success gives 1 uploaded and 2 not uploaded.
        if (strData.equals("0")) {
            database.execSQL("delete from " + TABLE_Vacant + " where BenfCode=?", new Object[]{vBenfCode});
            count_AfterUpload += 1;
            count_BalanceRecord -= 1;

            tvTotalUpload.setText(String.valueOf(count_TotalCaptured));
            tvAlreadyUploaded.setText(String.valueOf(count_AfterUpload));
            tvNotUploaded.setText(String.valueOf(count_BalanceRecord));


            // Example: with total 3, the third success makes After 3 and Balance 0, which shows
            // the done message and Ok and hides Upload. The call below then finds each table empty
            // in turn and dismisses the spinner.
            if (count_TotalCaptured == count_AfterUpload && count_BalanceRecord == 0) {
                tvAfterUploaded.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.VISIBLE);
                btnUpload.setVisibility(View.GONE);
            }

            // UploadVacant runs its query again, so it picks up the next row or, if none is left,
            // moves the chain on to surveys.
            UploadVacant();
        } else {
            // Any response other than "0" ends the chain in the alert with the server's answer. The
            // row keeps its flag and is sent again on the next upload.
            Log.d("Request_data", " Data not uploaded");
            onPostResponseError(strData);
        }
    }

    @Override
    public void onPreExecuteSurvey() {
        dialog.show();
    }

    @Override
    public void onPostResponseSuccessSurvey(String strData) {
        // Same acceptance rule as for vacant sites; here the delete targets TABLE_Survey by the
        // BenfCode stored in UploadSurvey.
        if (strData.equals("0")) {
            database.execSQL("delete from " + TABLE_Survey + " where BenfCode=?", new Object[]{vBenfCode});
            count_AfterUpload += 1;
            count_BalanceRecord -= 1;

            tvTotalUpload.setText(String.valueOf(count_TotalCaptured));
            tvAlreadyUploaded.setText(String.valueOf(count_AfterUpload));
            tvNotUploaded.setText(String.valueOf(count_BalanceRecord));


            if (count_TotalCaptured == count_AfterUpload && count_BalanceRecord == 0) {
                tvAfterUploaded.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.VISIBLE);
                btnUpload.setVisibility(View.GONE);
            }

            // Calling UploadSurvey again sends the next survey row or, when none is left, passes
            // control to UploadProgress.
            UploadSurvey();

        } else {
            Log.d("Request_data", " Data not uploaded");
            onPostResponseError(strData);
        }
    }

    @Override
    public void onPreExecuteProgress() {
        dialog.show();
    }

    @Override
    public void onPostResponseSuccessProgress(String strData) {
        // Accepted rows are removed from TABLE by BenfCode, and the counters move by one as in the
        // other tables.
        if (strData.equals("0")) {
            database.execSQL("delete from " + TABLE + " where BenfCode=?", new Object[]{vBenfCode});
            count_AfterUpload += 1;
            count_BalanceRecord -= 1;
            tvTotalUpload.setText(String.valueOf(count_TotalCaptured));
            tvAlreadyUploaded.setText(String.valueOf(count_AfterUpload));
            tvNotUploaded.setText(String.valueOf(count_BalanceRecord));

            if (count_TotalCaptured == count_AfterUpload && count_BalanceRecord == 0) {
                tvAfterUploaded.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.VISIBLE);
                btnUpload.setVisibility(View.GONE);
            }
            // Calling UploadProgress again sends the next TABLE row or, when none is left, passes
            // control to UploadPUBProgress.
            UploadProgress();

        } else {
            Log.d("Request_data", " Data not uploaded");
            onPostResponseError(strData);
        }
    }

    @Override
    public void onPreExecutePUB_Progress() {
        dialog.show();
    }

    @Override
    public void onPostResponseSuccessPUB_Progress(String strData) {

        // Accepted PUB rows are removed from TABLE_PUB by BenfCode, and the counters move by one.
        if (strData.equals("0")) {
            database.execSQL("delete from " + TABLE_PUB + " where BenfCode=?", new Object[]{vBenfCode});
            count_AfterUpload += 1;
            count_BalanceRecord -= 1;

            tvTotalUpload.setText(String.valueOf(count_TotalCaptured));
            tvAlreadyUploaded.setText(String.valueOf(count_AfterUpload));
            tvNotUploaded.setText(String.valueOf(count_BalanceRecord));

            if (count_TotalCaptured == count_AfterUpload && count_BalanceRecord == 0) {
                tvAfterUploaded.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.VISIBLE);
                btnUpload.setVisibility(View.GONE);
            }
            // Once TABLE_PUB has no flagged rows, UploadPUBProgress dismisses the spinner and the
            // chain ends.
            UploadPUBProgress();

        } else {
            Log.d("Request_data", " Data not uploaded");
            onPostResponseError(strData);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes whichever helper is current, either the one opened in onCreate or the one
        // reopened in onClickUpload.
        openHelper.close();
    }

    @Override
    public void onPostResponseError(String strError) {
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.alert))
                .setMessage(strError)
                .setIcon(R.drawable.ic_error_black_24dp)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    dialog.cancel();
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * This screen starts none of the matching requests, so these interface callbacks are left
     * empty.
     */
    @Override
    public void onPreExecuteGetPubProData() {

    }

    @Override
    public void onPostResponseSuccessGetPubProData(String strData) {

    }



    @Override
    public void onPreExecuteGetProgressData() {

    }

    @Override
    public void onPostResponseSuccessGetProgressData(String strData) {

    }

    @Override
    public void onPostResponseSuccessGetSurveyData(String strData) {

    }

    @Override
    public void onPreExecuteGetSurveyData() {

    }

    @Override
    public void onPostResponseSuccessGetVacantData(String strData) {

    }

    @Override
    public void onPreExecuteGetVacantData() {

    }



    @Override
    public void onPreExecuteGetDistrict() {

    }

    @Override
    public void onPostResponseSuccessGetDistrict(String strData) {

    }

    @Override
    public void onPreExecuteGetGP() {

    }

    @Override
    public void onPostResponseSuccessGetGP(String strData) {

    }

    @Override
    public void onPreExecuteOTP() {

    }

    @Override
    public void onPreExecuteValidateMobileNum() {

    }

    @Override
    public void onPostResponseSuccessValidateMobileNum(String strData2) {

    }


    @Override
    public void onPostResponseSuccessSendOTP(String strData2) {

    }

    @Override
    public void onPreExecuteGetCompareData() {

    }

    @Override
    public void onPostResponseSuccessGetCompareData(String strData) {

    }

    @Override
    public void onPostResponseSuccess_Validate_OTP(String strData) {

    }

}

/*
 * Downloads survey records for the signed-in user's district, taluk and GP into a local SQLite
 * table, then lets the user pick a village and a beneficiary, take up to three geotagged photos
 * and save a stage for that beneficiary. Network work goes through the retained
 * ValidateBackgroundTaskFragment: a token request comes first, and its callback starts either the
 * GP list fetch or the survey data fetch, which fill the pickers. GPS fixes from a
 * LocationListener gate the camera buttons. Each camera result is compressed, stamped with
 * beneficiary and location text, Base64-encoded and written into that beneficiary's row. Saving
 * checks the photo flags in that row and then marks it with UpdatedFlag 1, which later downloads
 * keep and later lookups refuse.
 */
package com.mellato.indiramane.screens;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.iceteck.silicompressorr.SiliCompressor;
import com.mellato.indiramane.R;
import com.mellato.indiramane.backgroundTasks.ValidateBackgroundTaskFragment;
import com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress;
import com.mellato.indiramane.model.GetGP_Response;
import com.mellato.indiramane.model.ITEM_Vacant;
import com.mellato.indiramane.model.SpinnerObject;
import com.mellato.indiramane.model.UserData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the callback methods, only the token, GP, survey data and error ones have bodies; the rest
 * are empty because this screen starts no other task.
 */
public class SurveyActivity extends AppCompatActivity implements ValidateBackgroundTaskFragment.BackgroundCallBackInterface {

    /**
     * Found by tag or added in onCreate; its isTaskExecuting flag tells a recreated activity
     * whether to show the progress dialog again.
     */
    ValidateBackgroundTaskFragment backgroundTaskFragment;
    Button btnSearch,btnSite,btnPresent,btnAppPhoto,btn_save,btnDownload;
    RadioGroup rgUnStart;
    RadioButton rbun,rbuy;
    /**
     * Most of these come from getSharedUserData. vGpcode is replaced by the GP picker, vBenfCode
     * by the search box or the beneficiary picker, and vBenfName and vSpouseName by
     * showTableValues for use in the photo overlay.
     */
    String vBenfCode,vDistrictCode,vTalukCode,vGpcode,vVillage,vGpName,vDesig,vOffice,vMobile_No,vIMEI1,vIMEI2,vBenfName,vSpouseName,OTP,vOfficeID;
    TextView txtBenfName,txtSpouseName,txtVacan2t,txtVacan3t,txtAppPhoto,txtAccuracy;
    AutoCompleteTextView autoSearchBenfCode,autoSearchVillage,autoSearchGP;
    EditText etBenfCode;
    LinearLayout layData,searchLayout;
    TableRow trSelectGP;
    Spinner spStage;
    /**
     * Many methods close openHelper and open a new one before querying, so both fields always hold
     * the latest pair; onDestroy closes whichever helper is current.
     */
    SQLiteOpenHelper openHelper;
    SQLiteDatabase database;

    /**
     * dialog covers network steps and is shown and dismissed by several callbacks; locationDialog
     * stays up until the listener receives its first fix.
     */
    ProgressDialog dialog,locationDialog;
    /**
     * appPhotoDone is 1 when the loaded row already had BPFlag "1", which lets Save pass without a
     * new applicant photo; showTableValues sets it for each record.
     */
    int DataCount,appPhotoDone;

    AlertDialog.Builder builder;
    SharedPreferences sharedPreferences;
    String MOBILE_NUMBER_Shared,userDATA,GP_Resp_data;
    boolean Verified_STATUS;

    /**
     * These codes go to startActivityForResult and come back in onActivityResult, and the
     * compression task carries them on to genrateByteDataUsingFile, which uses them to choose the
     * columns it updates.
     */
    int PERMISSION_REQUEST_CODE_FOR_Camera_site=200;
    int PERMISSION_REQUEST_CODE_FOR_Camera_present=201;
    int PERMISSION_REQUEST_CODE_FOR_Camera_photo=202;

    /**
     * Zero means no fix yet; the camera buttons require both coordinates to be non-zero. The
     * listener sets these, and so does each camera result.
     */
    double currentLat=0,currentLong=0,accuracy=0;
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * The three image strings hold Base64 PNG data for the site, present and applicant photos.
     * gpsTime is the formatted time of the latest fix and is drawn on the overlay. PDO_IMEI and
     * EO_IMEI hold the values from the last downloaded row that was checked.
     */
    String SOImage,POImage,BOImage,gpsTime,PDO_IMEI,EO_IMEI;

    /**
     * totalTimeInSecs is read from the loaded row and passed to CameraActivity. RecF is 1 when
     * rbun is checked and 0 when rbuy is checked, and Save stores it in PFFound.
     */
    Integer totalTimeInSecs=0,RecF=0;

    /**
     * isPDO and isEO are set by the IMEI check during download, and isEO is passed to
     * CameraActivity. isOffEO is true when the office id is "7", and Download then requires a GP
     * to be chosen.
     */
    boolean isPDO=false, isEO=false, isOffEO=false;

    /**
     * Empty strings mean no usable token. A token that fails the check in
     * onPostResponseSuccessGetToken is cleared, and Download reuses a stored token instead of
     * asking for a new one.
     */
    String tokenType="",accessToken="";
    /**
     * Set just before Download asks for a token, so that the token callback fetches survey data
     * rather than the GP list.
     */
    boolean isClickDownload=false;

    /**
     * Path, relative to the private Pictures directory, where the compressed image is written.
     */
    String APP_IMAGE = "Ashraya/Pictures";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        // requireNonNull throws if the theme supplies no action bar, so the three action bar calls
        // never run on a null.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_name));
        // Keeps the screen awake while this activity is shown, so it does not lock while the user
        // waits for a GPS fix.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // getSharedUserData ends with onBackPressed, which finishes the activity, when the stored
        // user data is missing or unreadable. Returning here keeps the rest of setup from running
        // with null codes.
        getSharedUserData();
        if (isFinishing()) return;

        autoSearchGP = findViewById(R.id.autoSearchGP);
        autoSearchVillage = findViewById(R.id.autoSearchVillage);
        autoSearchBenfCode = findViewById(R.id.autoSearchBenfCode);
        etBenfCode = findViewById(R.id.etBenfCode);
        btnSearch = findViewById(R.id.btnSearch);
        txtBenfName = findViewById(R.id.txtBenfName);
        txtSpouseName = findViewById(R.id.txtSpouseName);
        rgUnStart = findViewById(R.id.rgUnStart);
        rbuy = findViewById(R.id.rbuy);
        rbun = findViewById(R.id.rbun);
        spStage = findViewById(R.id.spStage);
        btnSite = findViewById(R.id.btnSite);
        btnPresent = findViewById(R.id.btnPresent);
        btnAppPhoto = findViewById(R.id.btnAppPhoto);
        btn_save = findViewById(R.id.btn_save);
        layData = findViewById(R.id.layData);
        searchLayout = findViewById(R.id.searchLayout);
        btnDownload = findViewById(R.id.btnDownload);
        txtVacan2t = findViewById(R.id.txtVacan2t);
        txtVacan3t = findViewById(R.id.txtVacan3t);
        trSelectGP = findViewById(R.id.trSelectGP);
        txtAppPhoto = findViewById(R.id.txtAppPhoto);
        txtAccuracy = findViewById(R.id.txtAccuracy);

        // The same indeterminate dialog is reused for token, GP and survey steps; touching outside
        // does not close it, so only the callbacks dismiss it.
        dialog = new ProgressDialog(SurveyActivity.this, R.style.CustomDialog);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(true);
        dialog.setProgress(0);

        locationDialog = new ProgressDialog(SurveyActivity.this, R.style.CustomDialog);
        locationDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        locationDialog.setCanceledOnTouchOutside(false);
        locationDialog.setIndeterminate(true);
        locationDialog.setProgress(0);

        // Starts GPS updates at once, so a fix can arrive before the user reaches the camera
        // buttons.
        InitialiseLocationListener(SurveyActivity.this);

        // Opens the local survey table here, because the branches below query it straight away.
        openHelper=new SqliteDBHelperPhysicalProgress(this);
        database=openHelper.getWritableDatabase();

        builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);

        FragmentManager fm = getSupportFragmentManager();
        backgroundTaskFragment = (ValidateBackgroundTaskFragment) fm.findFragmentByTag("headless_fragment_rgrhcl");
        // If the Fragment is non-null, then it is currently being retained across a configuration change.
        if (backgroundTaskFragment == null) {
            backgroundTaskFragment = new ValidateBackgroundTaskFragment();
            fm.beginTransaction().add(backgroundTaskFragment, "headless_fragment_rgrhcl").commit();
        }

        // A task that is still running after the activity was recreated gets its progress dialog
        // shown again.
        if (backgroundTaskFragment.isTaskExecuting) {
            dialog.setMessage(getString(R.string.loading_please_wait));
            dialog.show();
        }

        // Office id "7" gets a GP picker, and vGpcode stays "0" until a GP is chosen from it. The
        // GP list comes from the server when online and from the cached GP_Resp_data string when
        // offline.
        if(vOfficeID.equals("7")){
            isOffEO=true;
            trSelectGP.setVisibility(View.VISIBLE);
            vGpcode="0";
            autoSearchVillage.setHint(getString(R.string.search_village_name));

            // Online, the token callback sees isClickDownload false and office id "7", so it
            // fetches the GP list.
            if (isNetworkAvailable()) {
                dialog.show();
                backgroundTaskFragment.startBackgroundTask_GenerateToken(getString(R.string.api_url));
            } else {
                // Offline with no cached list, only the alert is shown and the GP picker stays
                // empty.
                if (GP_Resp_data.isEmpty()) {
                    buildAlert_Internet();
                } else {
                    // Parses the cached response the same way onPostResponseSuccessGetGP parses a
                    // live one; a parse failure falls back to the no-internet alert.
                    try {
                        JSONObject gpResponse = new JSONObject(GP_Resp_data);
                        JSONArray jsonArray = gpResponse.getJSONArray("data");
                        Log.d("jsonArray", "" + jsonArray);
                        List<SpinnerObject> lables = new ArrayList<>();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject gpObj = jsonArray.getJSONObject(i);
                                lables.add(new SpinnerObject(gpObj.getString(GetGP_Response.GPCode), gpObj.getString(GetGP_Response.GPName_Kan)));
                            }
                            // List.sort and Comparator.comparing need API level 24, so older
                            // devices show the GPs in response order rather than sorted by name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                lables.sort(Comparator.comparing(SpinnerObject::getValue));
                            }
                            ArrayAdapter arrayAdapterGP = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, lables);
                            autoSearchGP.setAdapter(arrayAdapterGP);
                        }
                        // The toast tells the user the list came from the cache because there is
                        // no connection.
                        Toast.makeText(getApplicationContext(), "" + getString(R.string.internet_not_avail), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        buildAlert_Internet();
                    }
                }
            }
        }else {
            // Other offices have their GP fixed by the stored user data, so the picker is hidden.
            isOffEO=false;
            trSelectGP.setVisibility(View.GONE);

            Cursor c1;
            // A GP code of "0" means the query covers the whole taluk and the village box searches
            // wards. When local rows already exist, the search controls open without a download.
            if (vGpcode != null && vGpcode.equals("0")) {
                autoSearchVillage.setHint(getString(R.string.search_by_ward));
                c1 = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Survey + " where DistrictCode=" + vDistrictCode + " and TalukCode=" + vTalukCode, null);
            } else {
                autoSearchVillage.setHint(getString(R.string.search_village_name));
                c1 = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Survey + " where DistrictCode=" + vDistrictCode + " and TalukCode=" + vTalukCode + " and GPCode=" + vGpcode, null);
            }
            if (c1.getCount() > 0) {
                searchLayout.setVisibility(View.VISIBLE);
                GetDataVillage();
                getAllLabels();
            }
            c1.close();
        }

        // Opens the full list on touch without any typing. Returning false lets the view still
        // take focus and handle the touch.
        autoSearchGP.setOnTouchListener((v, event) -> {
            autoSearchGP.setError(null);
            autoSearchGP.showDropDown();
            return false;
        });

        // The chosen item's id is the GP code and its value is the name. Rows already stored for
        // that GP open the search controls straight away.
        autoSearchGP.setOnItemClickListener((parent, view, position, id) -> {
            autoSearchGP.setError(null);
            vGpcode = ((SpinnerObject) parent.getItemAtPosition(position)).getId();
            vGpName = ((SpinnerObject) parent.getItemAtPosition(position)).getValue();
            Log.d("SeleVal", "vGpcode: " + vGpcode + ", vGpName: " + vGpName);

            Cursor c = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Survey + " where DistrictCode="
                    + vDistrictCode + " and TalukCode=" + vTalukCode + " and GPCode=" + vGpcode, null);
            if (c.getCount() > 0) {
                searchLayout.setVisibility(View.VISIBLE);
                GetDataVillage();
                getAllLabels();
            }
            c.close();
        });

        // Clears the beneficiary text, because the beneficiary list belongs to the village that
        // was chosen before.
        autoSearchVillage.setOnTouchListener((v, event) -> {
            autoSearchVillage.showDropDown();
            autoSearchBenfCode.setText("");
            return false;
        });

        autoSearchBenfCode.setOnTouchListener((v, event) -> {
            autoSearchBenfCode.showDropDown();
            return false;
        });

        // Keeps RecF in step with the radio choice; showTableValues and the reset code change the
        // choice by checking the buttons, which goes through this listener.
        rgUnStart.setOnCheckedChangeListener((radioGroup, i) -> {
            if(i==R.id.rbun){
                RecF=1;
            }else if(i==R.id.rbuy){
                RecF=0;
            }
        });

        // "0" is the placeholder code in the beneficiary list, so it is not looked up. A failure
        // inside getData, such as there being no focused view for the keyboard call, ends in the
        // toast.
        btnSearch.setOnClickListener(v -> {
            try {
                vBenfCode = etBenfCode.getText().toString();
                autoSearchBenfCode.setText("");
                if(!vBenfCode.equals("0"))
                    getData(vBenfCode);
            }catch (Exception ex){
                Toast.makeText(getApplicationContext(), "Error encountered.", Toast.LENGTH_SHORT).show();
            }
        });

        // A photo needs a fix and an accuracy above 0 and at most 10, in the metres that
        // Location.getAccuracy reports. For example, 12.5 shows the wait alert and 8.0 opens the
        // camera. All three camera buttons send the same extras and differ only in request code.
        btnSite.setOnClickListener(view -> {
            if (currentLat != 0 && currentLong != 0) {
                if (accuracy != 0 && accuracy <= 10) {
                    Intent i = new Intent(SurveyActivity.this, CameraActivity.class);
                    i.putExtra("DataM", 0);

                    i.putExtra("uLat", 0.0);
                    i.putExtra("uLong",0.0);

                    i.putExtra("MetersBenf", 0);
                    i.putExtra("isEO", isEO);

                    i.putExtra("conditionFlag", 1);
                    i.putExtra("isVacantOrSurvey", true);

                    i.putExtra("isProgress", false);
                    i.putExtra("totalTimeInSecs", totalTimeInSecs);

                    startActivityForResult(i, PERMISSION_REQUEST_CODE_FOR_Camera_site);
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SurveyActivity.this, R.style.MyDialogTheme);
                    builder1.setTitle(getString(R.string.alert)).setMessage("GPS Accuracy must come below 10 to Capture Photo. Please wait some time to match the accuracy").setIcon(R.drawable.ic_notifications_black_24dp).setCancelable(false).setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
                    AlertDialog alert = builder1.create();
                    alert.show();
                }
            } else {
                // Registers a new listener before the alert, so a retry can get a fix, for
                // instance once location permission has been granted.
                InitialiseLocationListener(SurveyActivity.this);
                buildAlertNoGPS();
            }
        });

        // Same checks as the site photo button; request code 201 makes the result set P_flag and
        // the present-house columns.
        btnPresent.setOnClickListener(view -> {
            if (currentLat != 0 && currentLong != 0) {
                if (accuracy != 0 && accuracy <= 10) {
                    Intent i = new Intent(SurveyActivity.this, CameraActivity.class);
                    i.putExtra("DataM", 0);

                    i.putExtra("uLat", 0.0);
                    i.putExtra("uLong",0.0);

                    i.putExtra("MetersBenf", 0);
                    i.putExtra("isEO", isEO);

                    i.putExtra("conditionFlag", 1);
                    i.putExtra("isVacantOrSurvey", true);

                    i.putExtra("isProgress", false);
                    i.putExtra("totalTimeInSecs", totalTimeInSecs);

                    startActivityForResult(i, PERMISSION_REQUEST_CODE_FOR_Camera_present);
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SurveyActivity.this, R.style.MyDialogTheme);
                    builder1.setTitle(getString(R.string.alert)).setMessage("GPS Accuracy must come below 10 to Capture Photo. Please wait some time to match the accuracy").setIcon(R.drawable.ic_notifications_black_24dp).setCancelable(false).setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
                    AlertDialog alert = builder1.create();
                    alert.show();
                }
            } else {
                InitialiseLocationListener(SurveyActivity.this);
                buildAlertNoGPS();
            }
        });

        // Same checks again; request code 202 makes the result set BPFlag to 2 and store the
        // applicant photo.
        btnAppPhoto.setOnClickListener(view -> {
            if (currentLat != 0 && currentLong != 0) {
                if (accuracy != 0 && accuracy <= 10) {
                    Intent i = new Intent(SurveyActivity.this, CameraActivity.class);
                    i.putExtra("DataM", 0);

                    i.putExtra("uLat", 0.0);
                    i.putExtra("uLong",0.0);

                    i.putExtra("MetersBenf", 0);
                    i.putExtra("isEO", isEO);

                    i.putExtra("conditionFlag", 1);
                    i.putExtra("isVacantOrSurvey", true);

                    i.putExtra("isProgress", false);
                    i.putExtra("totalTimeInSecs", totalTimeInSecs);

                    startActivityForResult(i, PERMISSION_REQUEST_CODE_FOR_Camera_photo);
                } else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(SurveyActivity.this, R.style.MyDialogTheme);
                    builder1.setTitle(getString(R.string.alert)).setMessage("GPS Accuracy must come below 10 to Capture Photo. Please wait some time to match the accuracy").setIcon(R.drawable.ic_notifications_black_24dp).setCancelable(false).setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
                    AlertDialog alert = builder1.create();
                    alert.show();
                }
            } else {
                InitialiseLocationListener(SurveyActivity.this);
                buildAlertNoGPS();
            }
        });

        // Clears the form and hides the search controls, because the download rebuilds the local
        // rows they would show.
        btnDownload.setOnClickListener(v -> {
            searchLayout.setVisibility(View.GONE);
            layData.setVisibility(View.GONE);
            spStage.setSelection(0);
            RecF = 0;
            rbun.setChecked(true);
            etBenfCode.setText("");
            autoSearchVillage.setText("");
            autoSearchBenfCode.setText("");

            dialog.setMessage(getString(R.string.loading_please_wait));

            // Office "7" users must pick a GP first. Text typed without picking from the list
            // leaves vGpcode at "0", so the error is shown.
            if (isOffEO) {
                vGpName = autoSearchGP.getText().toString();
                if (vGpName.isEmpty() || vGpcode.equals("0")) {
                    autoSearchGP.setError(getString(R.string.select_gp));
                } else {
                    if (isNetworkAvailable()) {
                        dialog.show();
                        // A stored token is reused; otherwise isClickDownload makes the token
                        // callback continue with the survey fetch.
                        if (!tokenType.isEmpty() && !accessToken.isEmpty()) {
                            backgroundTaskFragment.startBackgroundTask_GetSurveyData(getString(R.string.api_url), tokenType, accessToken, Integer.parseInt(vDistrictCode), Integer.parseInt(vTalukCode), Integer.parseInt(vGpcode));
                        } else {
                            isClickDownload = true;
                            backgroundTaskFragment.startBackgroundTask_GenerateToken(getString(R.string.api_url));
                        }
                    } else {
                        buildAlert_Internet();
                    }
                }

            } else {
                if (isNetworkAvailable()) {
                    dialog.show();
                    if (!tokenType.isEmpty() && !accessToken.isEmpty()) {
                        backgroundTaskFragment.startBackgroundTask_GetSurveyData(getString(R.string.api_url), tokenType, accessToken, Integer.parseInt(vDistrictCode), Integer.parseInt(vTalukCode), Integer.parseInt(vGpcode));
                    } else {
                        isClickDownload = true;
                        backgroundTaskFragment.startBackgroundTask_GenerateToken(getString(R.string.api_url));
                    }
                } else {
                    // Offline, the alert is shown and any rows already stored for this GP are
                    // opened for search.
                    buildAlert_Internet();
                    Cursor c = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Survey + " where DistrictCode="
                            + vDistrictCode + " and TalukCode=" + vTalukCode + " and GPCode=" + vGpcode, null);
                    if (c.getCount() > 0) {
                        searchLayout.setVisibility(View.VISIBLE);
                        GetDataVillage();
                        getAllLabels();
                    }
                    c.close();
                }
            }
        });

        // Save checks, in order: a stage is chosen, the site photo is flagged, the present-house
        // photo is flagged, and the applicant photo is done. The first check that fails shows its
        // message and nothing is written.
        btn_save.setOnClickListener(v -> {
            SpinnerObject spinnerObject = (SpinnerObject) spStage.getSelectedItem();
            String stageId=spinnerObject.getId();

            // Reopens the database so the flags read below include those that
            // genrateByteDataUsingFile wrote after the photos.
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();
            Cursor c11 = database.rawQuery("SELECT * FROM "+SqliteDBHelperPhysicalProgress.TABLE_Survey+" WHERE  BenfCode=?", new String[]{vBenfCode});
            // When no row matches vBenfCode, the defaults of "0" make the check stop at the site
            // photo message.
            String vS_Flag="0",vP_Flag="0",vBPFlag="0";
            if(c11 != null && c11.moveToFirst()){
                vS_Flag=c11.getString(c11.getColumnIndexOrThrow("S_Flag"));
                vP_Flag=c11.getString(c11.getColumnIndexOrThrow("P_Flag"));
                vBPFlag=c11.getString(c11.getColumnIndexOrThrow("BPFlag"));

            }
            c11.close();
            // Id "0" is the stage spinner's placeholder, so no stage has been chosen.
            if(stageId.equals("0")){
                TextView errorText = (TextView) spStage.getSelectedView();
                errorText.setError(getString(R.string.current_stage_mandatory));
                Toast.makeText(getApplicationContext(),getString(R.string.current_stage_mandatory),Toast.LENGTH_SHORT).show();
            }
            else if(!vS_Flag.equals("1")) {
                Toast.makeText(getApplicationContext(), getString(R.string.capture_site_photo), Toast.LENGTH_SHORT).show();
            }
            else if(!vP_Flag.equals("1")) {
                Toast.makeText(getApplicationContext(), getString(R.string.capture_present_house_photo), Toast.LENGTH_SHORT).show();
            }
            else if(!vBPFlag.equals("2") && appPhotoDone != 1) {
                Toast.makeText(getApplicationContext(), getString(R.string.capture_applicant_photo), Toast.LENGTH_SHORT).show();
            }
            else{
                // UpdatedFlag 1 marks the record as finished: getData refuses to open it again,
                // and truncateDB keeps it when new data is downloaded.
                database.execSQL("UPDATE "+SqliteDBHelperPhysicalProgress.TABLE_Survey+" SET OTP = '"+OTP+"', PFFound='"+RecF+"'," +
                        "PFStatus='"+stageId+"', Mobile_PDO = '"+MOBILE_NUMBER_Shared+"', UpdatedFlag = 1 WHERE BenfCode = ?", new Object[]{vBenfCode});
                Toast.makeText(getApplicationContext(),getString(R.string.data_saved_successfully),Toast.LENGTH_SHORT).show();
                // Resets the form for the next beneficiary; the village choice and search controls
                // are left as they are.
                layData.setVisibility(View.GONE);
                spStage.setSelection(0);
                RecF = 0;
                rbun.setChecked(true);
                etBenfCode.setText("");
                autoSearchBenfCode.setText("");
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no request is
     * made to test it.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    private void buildAlert_Internet() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(SurveyActivity.this, R.style.MyDialogTheme);
        // The dialog has only an OK button, which closes it; the caller decides what happens next.
        builder1.setTitle(getString(R.string.internet_not_avail)).setMessage(getString(R.string.switch_on_internet)).setIcon(R.drawable.ic_error_black_24dp).setCancelable(false).setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * Uses the shared builder field, so a second call reconfigures the same builder before
     * creating a new dialog.
     */
    private void buildAlert_NoData() {
        builder.setTitle("Status").setMessage("NO DATA FOUND FOR " + "VACANT SITE GPS").setIcon(R.drawable.ic_notifications_black_24dp).setCancelable(false).setPositiveButton("OK", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void buildAlert_Exception() {
        builder.setTitle("Status").setMessage("Something Went Wrong, Please try later!").setIcon(R.drawable.ic_notifications_black_24dp).setCancelable(false).setPositiveButton("OK", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void buildAlertNoGPS() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder1.setTitle("Alert").setMessage("Could not get your Location." + " " + "\nPlease make sure the GPS is Switched ON and try again!...").setIcon(R.drawable.ic_gps_off_black_24dp)
                .setCancelable(false).setPositiveButton("OK", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder1.create();
        alert.show();
    }

    /**
     * All three keys must be present; otherwise the user sees the error toast and the activity
     * ends. OTP and GP_Resp_data default to empty strings when absent.
     */
    public void getSharedUserData(){
        sharedPreferences = getSharedPreferences("shared_preferences", MODE_PRIVATE);
        if(sharedPreferences.contains("MOBILE_NUMBER") && sharedPreferences.contains("Verified_STATUS") && sharedPreferences.contains("userDATA")) {
            MOBILE_NUMBER_Shared = sharedPreferences.getString("MOBILE_NUMBER", "");
            Verified_STATUS = sharedPreferences.getBoolean("Verified_STATUS", false);
            userDATA = sharedPreferences.getString("userDATA","");
            OTP = sharedPreferences.getString("OTP","");
            GP_Resp_data = sharedPreferences.getString("GP_Resp_data","");

            try{
                JSONObject obj = new JSONObject(userDATA);
                JSONArray userArray = obj.getJSONArray("data");
                int userCount = userArray.length();
                // Each entry of "data" overwrites the same fields, so with two entries the second
                // entry's district, taluk, GP and office values are the ones kept.
                if(userCount != 0) {
                    for (int i = 0; i < userCount; i++) {
                        JSONObject userDetail = userArray.getJSONObject(i);

                        vDistrictCode = userDetail.getString(UserData.vDistrictCode);
                        vTalukCode = userDetail.getString(UserData.vTalukCode);
                        vGpcode = userDetail.getString(UserData.vGpcode);
                        vMobile_No = userDetail.getString(UserData.vMobile_No);
                        vIMEI1 = userDetail.getString(UserData.vIMEI1);
                        vIMEI2 = userDetail.getString(UserData.vIMEI2);
                        vOffice = userDetail.getString(UserData.vOffice);
                        vOfficeID = userDetail.getString(UserData.vOfficeID);
                        vDesig = userDetail.getString(UserData.vDesig);
                    }
                }else {
                    // onBackPressed here finishes the activity, and onCreate checks isFinishing
                    // right after this method returns.
                    onBackPressed();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
                }

            }catch (JSONException ex){
                Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }catch (NullPointerException ex){
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show());
                ex.printStackTrace();
                onBackPressed();
            }

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * Fills the stage spinner with five fixed entries. Id "0" is the placeholder that Save
     * rejects, and the chosen id is stored in PFStatus.
     */
    public void getAllLabels() {
        List<SpinnerObject> lables = new ArrayList<SpinnerObject>();

        lables.add(new SpinnerObject("0","-ನೀವೆಶನದ ವಸ್ತುಸ್ಥಿತಿ- "));
        lables.add(new SpinnerObject("1", "ಗುಡಿಸಲು"));
        lables.add(new SpinnerObject("2", "ಖಾಲಿ \u0cb8\u0cc6\u0cd6\u0c9f\u0ccd"));
        lables.add(new SpinnerObject("3", "ಕಚ್ಚಾ ಮನೆ"));
        lables.add(new SpinnerObject("4", "ತಳಪಾಯ"));

        // Creating adapter for spinner
        ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, lables);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spStage.setAdapter(dataAdapter);
    }

    /**
     * Builds the village list from getAllLabelsVillage and sets its click handler; any exception
     * while doing so ends in the toast.
     */
    public void GetDataVillage() {
        try {
            List<SpinnerObject> lables = getAllLabelsVillage();
            ArrayAdapter arrayAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, lables);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            autoSearchVillage.setAdapter(arrayAdapter);
            autoSearchVillage.setOnItemClickListener((parent, view, position, id) -> {
                vVillage = ((SpinnerObject) parent.getItemAtPosition(position)).getId();
                // The placeholder item has id "0" and clears the box; a real village loads its
                // beneficiaries.
                if(vVillage.equals("0"))
                    autoSearchVillage.setText("");
                else
                    GetDataBenf();
            });
        }catch(Exception ex){
            Toast.makeText(getApplicationContext(), "Error in creating table", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the placeholder followed by the distinct village names stored for the current
     * district, taluk and GP, or null if anything throws.
     */
    public List<SpinnerObject> getAllLabelsVillage() {
        try {
            String _select_query;
            List<SpinnerObject> lables = new ArrayList<SpinnerObject>();

            // In ward mode ("0") names sort as numbers: "10", "2" and "9" come out as 2, 9, 10
            // rather than the text order "10", "2", "9".
            if (vGpcode.equals("0")) {
                _select_query = "cast(VillageName as int) ASC";
            } else {
                _select_query = "VillageName";
            }
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();

            // Only rows already downloaded into the local table can appear here.
            Cursor cursor = database.rawQuery("SELECT distinct VillageName FROM " + SqliteDBHelperPhysicalProgress.TABLE_Survey
                    + " where districtcode='" + vDistrictCode + "' AND talukcode = '" + vTalukCode + "' AND gpcode='" + vGpcode + "'  order by " + _select_query, null);

            // Index 0 is always the placeholder with id "0", and the label depends on whether the
            // list holds wards or villages.
            if (vGpcode.equals("0")) {
                lables.add(new SpinnerObject("0", "--ವಾರ್ಡ  ಅಯ್ಕೆಮಾಡಿ--"));
            } else {
                lables.add(new SpinnerObject("0", "--ಗ್ರಾಮ ಅಯ್ಕೆಮಾಡಿ--"));
            }

            if (cursor.moveToFirst()) {
                do {
                    // Id and value are both the name, so vVillage holds the name that
                    // getAllLabelsBenfCode matches against villagename.
                    lables.add(new SpinnerObject(cursor.getString(cursor.getColumnIndexOrThrow("VillageName")), cursor.getString(cursor.getColumnIndexOrThrow("VillageName"))));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return lables;
        }catch(Exception ex){
            return null;
        }
    }

    /**
     * Builds the beneficiary list for vVillage and sets its click handler; a failure shows the
     * toast.
     */
    public void GetDataBenf(){
        try {
            List<SpinnerObject> lables = getAllLabelsBenfCode();
            ArrayAdapter arrayAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item, lables);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            autoSearchBenfCode.setAdapter(arrayAdapter);
            // The item value has the form "code - name", and the text before its first hyphen
            // becomes vBenfCode. The placeholder value starts with "0-", so choosing it gives "0"
            // and hides the form.
            autoSearchBenfCode.setOnItemClickListener((parent, view, position, id) -> {
                String benfCodeName =((SpinnerObject) parent.getItemAtPosition(position)).getValue();
                String[] benfCodeArr = benfCodeName.split("-");
                spStage.setSelection(0);
                vBenfCode = benfCodeArr[0];
                if(vBenfCode.equals("0")){
                    layData.setVisibility(View.GONE);
                    autoSearchBenfCode.setText("");
                }else{
                    etBenfCode.setText("");
                    layData.setVisibility(View.VISIBLE);
                    getData(vBenfCode);
                }
            });
        }catch(Exception ex){
            Toast.makeText(getApplicationContext(), "Error in creating table", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the placeholder followed by the beneficiaries of the chosen village, ordered by
     * BenfCode, or null if anything throws.
     */
    public List<SpinnerObject> getAllLabelsBenfCode() {
        try {
            List<SpinnerObject> lables = new ArrayList<SpinnerObject>();
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();

            // The values are bound as query parameters. The item id is the row Id and the display
            // value is the code and English name joined with " - ".
            Cursor cursor = database.rawQuery("SELECT Id,BenfCode || ' - '|| BenfName_Eng as BenfName FROM " +
                    SqliteDBHelperPhysicalProgress.TABLE_Survey + " where districtcode=? AND talukcode = ? AND gpcode=?" +
                    " and villagename=? order by BenfCode", new String[]{vDistrictCode, vTalukCode, vGpcode, vVillage});

            lables.add(new SpinnerObject("0", "0-ಫಲಾನುಭವಿಯನ್ನು ಅಯ್ಕೆಮಾಡಿ"));

            if (cursor.moveToFirst()) {
                do {
                    lables.add(new SpinnerObject(cursor.getString(0), cursor.getString(1)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return lables;
        } catch(Exception e){
            return null;
        }
    }

    public void getData(String BenCode) {
        InputMethodManager imm = (InputMethodManager) this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard first; requireNonNull throws when no view has focus, and callers
        // catch that.
        imm.hideSoftInputFromWindow(Objects.requireNonNull(this.getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        openHelper.close();
        openHelper = new SqliteDBHelperPhysicalProgress(this);
        database = openHelper.getWritableDatabase();
        // A row with UpdatedFlag 1 has already been saved, so it is reported and the form stays
        // hidden.
        Cursor check = database.rawQuery("SELECT * FROM "+SqliteDBHelperPhysicalProgress.TABLE_Survey+" WHERE BenfCode=? and UpdatedFlag=1", new String[]{BenCode});
        if(check.getCount()>0) {
            Toast.makeText(getApplicationContext(), "ಫೋಟೋವನ್ನು ಈಗಾಗಲೇ ಸೆರೆಹಿಡಿಯಲಾಗಿದೆ", Toast.LENGTH_LONG).show();
            layData.setVisibility(View.GONE);
        }
        else {
            // Only a code that exists in the local table opens the form; anything else shows the
            // invalid-code toast.
            Cursor c = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Survey + " WHERE BenfCode=?", new String[]{BenCode});
            if (c.getCount() > 0) {
                showTableValues(BenCode);
            } else {
                Toast.makeText(getApplicationContext(), "Record does not exists,Please enter valid benfcode...", Toast.LENGTH_SHORT).show();
                layData.setVisibility(View.GONE);
            }
            c.close();
        }
        check.close();
    }

    /**
     * Fills the form from the local row and sets the camera buttons to match the photos already
     * stored for it.
     */
    public void showTableValues(String benfCode) {
        try {
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Survey + " WHERE  BenfCode=?", new String[]{benfCode});

            if (cursor.moveToFirst()) {
                vBenfName = cursor.getString(cursor.getColumnIndexOrThrow("BenfName_Eng"));
                vSpouseName = cursor.getString(cursor.getColumnIndexOrThrow("SpouseName_Eng"));

                String benName = ": "+cursor.getString(cursor.getColumnIndexOrThrow("BenfName_Eng"));
                String spouseName = ": "+cursor.getString(cursor.getColumnIndexOrThrow("SpouseName_Eng"));
                String sFlag=cursor.getString(cursor.getColumnIndexOrThrow("S_Flag"));
                String pFlag=cursor.getString(cursor.getColumnIndexOrThrow("P_Flag"));
                String bpFlag=cursor.getString(cursor.getColumnIndexOrThrow("BPFlag"));

                // Passed later to CameraActivity through the totalTimeInSecs extra.
                totalTimeInSecs = cursor.getInt(cursor.getColumnIndexOrThrow("totalTimeInSecs"));

                // BPFlag "1" hides the applicant photo controls and sets appPhotoDone so Save
                // accepts the record; any other value shows them and resets appPhotoDone.
                if (bpFlag.equals("1")) {
                    appPhotoDone = 1;
                    btnAppPhoto.setVisibility(View.GONE);
                    txtAppPhoto.setVisibility(View.GONE);
                } else {
                    appPhotoDone = 0;
                    btnAppPhoto.setVisibility(View.VISIBLE);
                    txtAppPhoto.setVisibility(View.VISIBLE);
                }

                // Each photo already flagged greys out its label and disables its button. The four
                // branches cover both, site only, present only and neither.
                if (sFlag.equals("1") && pFlag.equals("1")) {
                    txtVacan2t.setTextColor(Color.parseColor("#A9A9A9"));
                    txtVacan3t.setTextColor(Color.parseColor("#A9A9A9"));
                    btnSite.setEnabled(false);
                    btnPresent.setEnabled(false);
                    btnSite.setBackgroundResource(R.drawable.camera11);
                    btnPresent.setBackgroundResource(R.drawable.camera11);
                    Toast.makeText(getApplicationContext(), "ಈಗಾಗಲೇ 2 ಫೋಟೋಗಳನ್ನು ಸೆರೆಹಿಡಿಯಲಾಗಿದೆ", Toast.LENGTH_LONG).show();
                } else if (sFlag.equals("1")) {
                    txtVacan2t.setTextColor(Color.parseColor("#A9A9A9"));
                    txtVacan3t.setTextColor(Color.parseColor("#000000"));
                    btnSite.setEnabled(false);
                    btnPresent.setEnabled(true);
                    btnSite.setBackgroundResource(R.drawable.camera11);
                    btnPresent.setBackgroundResource(R.drawable.camera);
                    Toast.makeText(getApplicationContext(), "ಈಗಾಗಲೇ 1 ಫೋಟೋ ಸೆರೆಹಿಡಿಯಲಾಗಿದೆ", Toast.LENGTH_LONG).show();
                } else if (pFlag.equals("1")) {
                    txtVacan2t.setTextColor(Color.parseColor("#000000"));
                    txtVacan3t.setTextColor(Color.parseColor("#A9A9A9"));
                    btnSite.setEnabled(true);
                    btnPresent.setEnabled(false);
                    btnSite.setBackgroundResource(R.drawable.camera);
                    btnPresent.setBackgroundResource(R.drawable.camera11);
                    Toast.makeText(getApplicationContext(), "ಈಗಾಗಲೇ 1 ಫೋಟೋ ಸೆರೆಹಿಡಿಯಲಾಗಿದೆ", Toast.LENGTH_LONG).show();
                } else {
                    txtVacan2t.setTextColor(Color.parseColor("#000000"));
                    txtVacan3t.setTextColor(Color.parseColor("#000000"));
                    btnSite.setEnabled(true);
                    btnPresent.setEnabled(true);
                    btnSite.setBackgroundResource(R.drawable.camera);
                    btnPresent.setBackgroundResource(R.drawable.camera);
                }

                // Checks rbuy, so the radio listener sets RecF to 0 for each record that is
                // loaded.
                RadioButton rbuyes=findViewById(R.id.rbuy);
                rbuyes.setChecked(true);

                txtBenfName.setText(benName);
                txtSpouseName.setText(spouseName);
                layData.setVisibility(View.VISIBLE);
            }
            cursor.close();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registers a GPS listener in place of the one an earlier call registered, asking for updates
     * every 1000 ms with no minimum distance. Without fine-location permission it returns after
     * showing the dialog and registers nothing. onDestroy removes the listener.
     */
    public void InitialiseLocationListener(Context context) {
        locationDialog.setMessage(getString(R.string.loading_your_location_pls_wait));
        locationDialog.show();

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Removes the previous listener, so repeated calls from the camera buttons do not stack
        // listeners.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    // The first non-null fix closes the location dialog; later fixes keep updating
                    // the fields and the accuracy text.
                    locationDialog.dismiss();
                    // 12-hour clock with an AM/PM marker in English, such as 05/03/2024 02:15:09
                    // PM, later drawn on the photo.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);
                    String dateTime = sdf.format(location.getTime());
                    currentLat = location.getLatitude();
                    currentLong = location.getLongitude();
                    accuracy = location.getAccuracy();
                    // Shows accuracy with two decimals in the device locale, so 8.5 appears as
                    // 8.50.
                    String accuracyFormatValue = String.format(Locale.getDefault(), "%.2f", accuracy);
                    txtAccuracy.setText(accuracyFormatValue);
                    gpsTime = dateTime;
                }
            }
            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) { }
            @Override
            public void onProviderEnabled(String s) { }
            @Override
            public void onProviderDisabled(String s) { }
        };

        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
    }

    @Override
    protected void onDestroy() {
        // Stops GPS updates and closes the current database helper before the activity goes away.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (openHelper != null) {
            openHelper.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onPreExecuteGetDistrict() {
    }
    @Override
    public void onPostResponseSuccessGetDistrict(String result) {
    }
    @Override
    public void onPreExecuteGetProgressData() {
    }
    @Override
    public void onPostResponseSuccessGetProgressData(String result) {
    }
    @Override
    public void onPreExecuteGetVacantData() {
    }
    @Override
    public void onPostResponseSuccessGetVacantData(String result) {
    }
    @Override
    public void onPreExecuteGetCompareData() {
    }
    @Override
    public void onPostResponseSuccessGetCompareData(String Result) {
    }
    @Override
    public void onPreExecuteSurvey() {
    }
    @Override
    public void onPostResponseSuccessSurvey(String result) {
    }
    @Override
    public void onPreExecuteProgress() {
    }
    @Override
    public void onPostResponseSuccessProgress(String result) {
    }
    @Override
    public void onPreExecuteVacant() {
    }
    @Override
    public void onPostResponseSuccessVacant(String result) {
    }
    @Override
    public void onPreExecuteValidateMobileNum() {
    }
    @Override
    public void onPostResponseSuccessValidateMobileNum(String result) {
    }
    @Override
    public void onPreExecuteOTP() {
    }
    @Override
    public void onPostResponseSuccessSendOTP(String result) {
    }
    @Override
    public void onPostResponseSuccess_Validate_OTP(String result) {
    }
    @Override
    public void onPreExecutePUB_Progress() {
    }
    @Override
    public void onPostResponseSuccessPUB_Progress(String result) {
    }
    @Override
    public void onPreExecuteGetPubProData() {
    }
    @Override
    public void onPostResponseSuccessGetPubProData(String result) {
    }

    /**
     * Closes the dialog shown before the token request; the GP and survey pre-callbacks show it
     * again when those tasks start.
     */
    @Override
    public void onPreExecuteToken() {
        dialog.dismiss();
    }

    @Override
    public void onPostResponseSuccessGetToken(String token_type,String access_token) {
        // Both values are stored before the check below, which clears them again if they are not
        // valid.
        tokenType=token_type;
        accessToken=access_token;
        // A token counts only when both parts are non-empty and neither contains "INVALID". A
        // token that fails this check is cleared, so the next Download requests a new one.
        if (access_token!=null && !access_token.equals("") && !access_token.contains("INVALID") && token_type!=null && !token_type.equals("") && !token_type.contains("INVALID")) {
            try {
                // At startup an office "7" user gets the GP list; after Download, isClickDownload
                // is true and the survey data for vGpcode is fetched instead. Other offices always
                // get survey data.
                if(vOfficeID.equalsIgnoreCase("7") && !isClickDownload)
                    backgroundTaskFragment.startBackgroundTask_GetGP(getString(R.string.api_url), token_type,access_token,Integer.parseInt(vDistrictCode),Integer.parseInt(vTalukCode));
                else
                    backgroundTaskFragment.startBackgroundTask_GetSurveyData(getString(R.string.api_url),tokenType,accessToken,Integer.parseInt(vDistrictCode),Integer.parseInt(vTalukCode),Integer.parseInt(vGpcode));

            }catch (Exception ex){
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(),""+ex.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
            }
        } else {
            tokenType="";
            accessToken="";
            AlertDialog.Builder builder1 = new AlertDialog.Builder(SurveyActivity.this,R.style.MyDialogTheme);
            builder1.setTitle(getString(R.string.status)).setMessage(getString(R.string.something_went_wrong_try_again)).setIcon(R.drawable.ic_notifications_black_24dp).
                    setCancelable(false).setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
            AlertDialog alert = builder1.create();
            alert.show();
            // getButton returns the button only after show, which is why the text size is set
            // last.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        }
    }

    @Override
    public void onPostResponseError(String errorMessage) {
        // Closes the progress dialog and shows the error text from the task in an alert.
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(SurveyActivity.this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.alert)).setMessage(errorMessage)
                .setIcon(R.drawable.ic_error_black_24dp)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onPreExecuteGetSurveyData() {
        // Shows the progress dialog with the loading message while the survey download runs.
        dialog.setMessage(getString(R.string.loading_please_wait));
        dialog.show();
    }

    /**
     * Parses the survey response, drops the local rows that were not saved, stores each record the
     * device's IMEIs are allowed to handle, and opens the pickers once all records are stored.
     */
    @Override
    public void onPostResponseSuccessGetSurveyData(String result) {
        try {
            JSONObject reader = new JSONObject(result);
            // optJSONArray returns null when "data" is absent; length then throws
            // NullPointerException, which the catch below turns into the no-data alert.
            JSONArray jsonArray = reader.optJSONArray("data");
            int m = jsonArray.length();
            int storedRows=0;
            if(m==0){
                dialog.dismiss();
                buildAlert_NoData();
            }
            else{
                // Removes unsaved rows before storing the new data, so rows saved with UpdatedFlag
                // 1 survive and are matched by the existence check below.
                truncateDB();

                for (int i = 0; i < jsonArray.length(); i++) {
                    ITEM_Vacant iTEM_vacant = new ITEM_Vacant();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    iTEM_vacant.setSpouseName(jsonObject.getString("SpouseName"));
                    iTEM_vacant.setBenfCode(jsonObject.getString("BenfCode"));
                    iTEM_vacant.setBenfName(jsonObject.getString("BenfName"));
                    // The VillageName column is filled from the record's "VillageCode" field, and
                    // the village picker lists that value.
                    iTEM_vacant.setVillageName(jsonObject.getString("VillageCode"));
                    iTEM_vacant.setF_Flag(jsonObject.getInt("FFlag"));
                    iTEM_vacant.setPDIMEI(jsonObject.getString("PIMEI"));
                    iTEM_vacant.setEOIMEI(jsonObject.getString("EIMEI"));

                    iTEM_vacant.setEIMEI_PDO(jsonObject.getString("EIMEI_PDO"));
                    iTEM_vacant.setuLat(jsonObject.getDouble("ULat"));
                    iTEM_vacant.setuLong(jsonObject.getDouble("ULong"));
                    iTEM_vacant.setBFlag(jsonObject.getInt("BFlag"));
                    iTEM_vacant.setTotalTimeInSecs(jsonObject.getInt("Timer"));

                    PDO_IMEI = iTEM_vacant.getEIMEI_PDO();
                    EO_IMEI = iTEM_vacant.getEOIMEI();

                    // The PDO IMEI is compared first, so a device matching both gets isPDO. Both
                    // flags are cleared only in the last branch, so a flag set by an earlier row
                    // stays set while later rows match.
                    if (PDO_IMEI.equals(vIMEI1) || PDO_IMEI.equals(vIMEI2)) {
                        isPDO = true;
                    } else if (EO_IMEI.equals(vIMEI1) || EO_IMEI.equals(vIMEI2)) {
                        isEO = true;
                    } else {
                        isPDO = false;
                        isEO = false;
                    }

                    if (isPDO || isEO) {
                        String benfCodeValue = jsonObject.getString("BenfCode");
                        Cursor check = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Survey + " where DistrictCode=? and BenfCode=?", new String[]{vDistrictCode, benfCodeValue});
                        DataCount = check.getCount();
                        // A row that already exists, such as one kept by truncateDB, has only
                        // BPFlag refreshed; its photos and UpdatedFlag stay unchanged.
                        if (DataCount > 0) {
                            database.execSQL("UPDATE "+SqliteDBHelperPhysicalProgress.TABLE_Survey+" SET  BPFlag=? where DistrictCode=? and BenfCode=?",
                                    new Object[]{String.valueOf(iTEM_vacant.getBFlag()), vDistrictCode, benfCodeValue});
                        } else {
                            // New rows take district, taluk and GP from the user's own codes
                            // rather than the response. S_Flag starts at '0', and numbers are
                            // stored as strings.
                            database.execSQL("INSERT INTO " + SqliteDBHelperPhysicalProgress.TABLE_Survey + "(DistrictCode,TalukCode," +
                                    "GPCode,VillageName,BenfCode,BenfName_Eng,SpouseName_Eng,S_Flag,vIMEI,PIMEI,EIMEI,EIMEI_PDO,PFFound," +
                                    "uLat,uLong,BPFlag,totalTimeInSecs) VALUES(?,?,?,?,?,?,?,'0',?,?,?,?,?,?,?,?,?)",
                                    new Object[]{vDistrictCode, vTalukCode, vGpcode,
                                            iTEM_vacant.getVillageName(), iTEM_vacant.getBenfCode(), iTEM_vacant.getBenfName(),
                                            iTEM_vacant.getSpouseName(), vIMEI1, iTEM_vacant.getPDIMEI(), iTEM_vacant.getEOIMEI(),
                                            iTEM_vacant.getEIMEI_PDO(), String.valueOf(iTEM_vacant.getF_Flag()), String.valueOf(iTEM_vacant.getuLat()), String.valueOf(iTEM_vacant.getuLong()),
                                            String.valueOf(iTEM_vacant.getBFlag()), String.valueOf(iTEM_vacant.getTotalTimeInSecs())});
                        }
                        storedRows++;
                        check.close();

                        // The pick lists open only when every row has been stored, so storedRows has to
                        // reach m. A row whose IMEIs match neither the PDO nor the EO raises the
                        // officials-only alert instead.
                        if(storedRows == m) {
                            dialog.dismiss();
                            searchLayout.setVisibility(View.VISIBLE);
                            GetDataVillage();
                            getAllLabels();
                        }

                    } else {
                        // Each rejected row opens its own dialog, and its OK button ends the
                        // activity.
                        buildAlertOnlyOfficialMessage();
                    }

                }
            }

        }catch (JSONException | NullPointerException ignored) {
            // Malformed JSON or a missing field is treated as no data rather than as an error.
            dialog.dismiss();
            buildAlert_NoData();
        }catch (OutOfMemoryError ex){
            // A response too large to hold in memory shows the generic failure alert.
            dialog.dismiss();
            buildAlert_Exception();
        }
    }

    @Override
    public void onPreExecuteGetGP() {
        // Shows the progress dialog while the GP list is fetched.
        dialog.setMessage(getString(R.string.loading_please_wait));
        dialog.show();
    }

    @Override
    public void onPostResponseSuccessGetGP(String result) {
        dialog.dismiss();
        // An empty result shows an alert with no message text, and its OK button closes the
        // activity.
        if(result.isEmpty()){
            AlertDialog.Builder builder1 = new AlertDialog.Builder(SurveyActivity.this, R.style.MyDialogTheme);
            builder1.setTitle(getString(R.string.alert))
                    .setMessage(result)
                    .setIcon(R.drawable.ic_error_black_24dp)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                        finish();
                        dialog.cancel();
                    });
            AlertDialog alert = builder1.create();
            alert.show();
        }
        else{
            try{
                // Caches the raw response, which onCreate parses when the device is offline.
                SharedPreferences.Editor editor=getSharedPreferences("shared_preferences",MODE_PRIVATE).edit();
                editor.putString("GP_Resp_data",result);
                editor.apply();

                JSONObject gpResponse = new JSONObject(result);
                JSONArray jsonArray = gpResponse.getJSONArray("data");
                Log.d("jsonArray", "" + jsonArray);
                List<SpinnerObject> lables = new ArrayList<>();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject gpObj = jsonArray.getJSONObject(i);
                        lables.add(new SpinnerObject(gpObj.getString(GetGP_Response.GPCode),gpObj.getString(GetGP_Response.GPName_Kan)));
                    }

                    // As in onCreate, the list is sorted by GP name only on API level 24 and
                    // above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        lables.sort(Comparator.comparing(SpinnerObject::getValue));
                    }

                    ArrayAdapter arrayAdapterGP = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, lables);
                    autoSearchGP.setAdapter(arrayAdapterGP);
                }
            }catch (Exception e){
                e.printStackTrace();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(SurveyActivity.this, R.style.MyDialogTheme);
                builder1.setTitle(getString(R.string.alert))
                        .setMessage(e.getMessage())
                        .setIcon(R.drawable.ic_error_black_24dp)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                            finish();
                            dialog.cancel();
                        });
                AlertDialog alert = builder1.create();
                alert.show();
            }
        }
    }

    /**
     * Reopens the database and deletes every row with UpdatedFlag 0, so only saved rows remain;
     * the count check just skips the delete when the table is empty.
     */
    public void truncateDB() {
        openHelper.close();
        openHelper=new SqliteDBHelperPhysicalProgress(this);
        database=openHelper.getWritableDatabase();
        Cursor c1 = database.rawQuery("SELECT  * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Survey,null);
        if (c1.getCount() > 0) {
            database.execSQL("Delete from " + SqliteDBHelperPhysicalProgress.TABLE_Survey+" WHERE UpdatedFlag = 0");
        }
        c1.close();
    }

    /**
     * Has no title and one button, and that button both goes back and finishes the activity.
     */
    private void buildAlertOnlyOfficialMessage() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage("ಖಾಲಿ ನೀವೆಶನದ ಛಾಯಚಿತ್ರವನ್ನು  ಸೆರೆಹಿಡಿಯಲು PDO ಹಾಗೂ EO ರಿಗೆ ಮಾತ್ರ ಆವಕಾಶ ಮಾಡಲಾಗಿದೆ .\nProvision made only for PDO or EO to capture Vacant site GPS Photograph.")
                .setCancelable(false)
                .setPositiveButton("OK",(dialog, id) -> {
                    onBackPressed();
                    finish();
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture returns here and changes no flags, so that photo's button
        // stays enabled.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data != null) {
            try {
                String imagePath = data.getStringExtra("bitmapFilePath");
                // The camera's own coordinates replace the listener values; the overlay text and
                // the SLat, SLong, PLat and PLong columns use them.
                currentLat = data.getDoubleExtra("currentLat", 0.0);
                currentLong = data.getDoubleExtra("currentLong", 0.0);
                accuracy = data.getDoubleExtra("accuracy", 0.0);
                // The request code travels with the task, so the finished image updates the right
                // columns.
                ImageCompressionAsyncTask compressTask = new ImageCompressionAsyncTask(this, requestCode);
                // getDir returns the app's private directory and creates it if needed. It is wiped
                // before each capture, so only the newest compressed image is kept, and then
                // created again.
                File directory = getApplicationContext().getDir("Pictures", Context.MODE_PRIVATE);
                if (directory.exists()) {
                    deleteDirectory(directory);
                }
                directory.mkdirs();

                // The first argument is the captured image's path and the second the destination
                // directory for the compressed copy.
                compressTask.execute(imagePath, directory + "/" + APP_IMAGE);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "Error encountered", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Deletes children before their directory, because File.delete fails on a directory that is
     * not empty; a failed delete is ignored.
     */
    private static void deleteDirectory(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteDirectory(child);
                }
            }
        }
        file.delete();
    }
    /**
     * Compresses the captured image off the UI thread. mRequestCode holds the camera request code (200,
     * 201 or 202).
     */
    class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {
        Context mContext;
        int mRequestCode;
        public ImageCompressionAsyncTask(Context context, int requestCode) {
            mContext = context;
            this.mRequestCode = requestCode;
        }
        @Override
        protected String doInBackground(String... params) {
            // Returns the path of the compressed file, which onPostExecute opens.
            return SiliCompressor.with(mContext).compress(params[0], new File(params[1]));
        }
        @Override
        protected void onPostExecute(String compressFilePath) {
            super.onPostExecute(compressFilePath);
            File imageFile = new File(compressFilePath);
            genrateByteDataUsingFile(imageFile, mRequestCode);
        }
    }

    /**
     * Decodes the compressed file, draws the beneficiary and location text on it, encodes it as
     * Base64 PNG and writes it, the capture time and coordinates into the row for vBenfCode.
     */
    private void genrateByteDataUsingFile(File imagePath, int photoRequestCode) {
        Calendar cal = Calendar.getInstance();
        // Two spaces between date and time, a 12-hour clock and the device locale; this text goes
        // into the capture date columns, while the overlay uses gpsTime.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy  hh:mm a", Locale.getDefault());
        String strDate = sdf.format(cal.getTime());
        Bitmap bm = BitmapFactory.decodeFile(String.valueOf(imagePath));
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bm = overlayGeoInformation(bm);
        // PNG is lossless, so the quality value of 100 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        // Each request code updates its own columns, and Save later reads the flags written here.
        if(photoRequestCode==PERMISSION_REQUEST_CODE_FOR_Camera_site) {
            // Base64.DEFAULT wraps lines every 76 characters.
            SOImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

            txtVacan2t.setTextColor(Color.parseColor("#A9A9A9"));
            btnSite.setEnabled(false);
            btnSite.setBackgroundResource(R.drawable.camera11);

            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();
            // S_Flag=1 is what Save and showTableValues test for the site photo.
            database.execSQL("UPDATE "+SqliteDBHelperPhysicalProgress.TABLE_Survey+" SET S_Flag=1, Site_outCaptureDate = '"+strDate+"'," +
                    " Site_out = '"+SOImage+"',SLat = '"+currentLat+"',SLong = '"+currentLong+"' WHERE BenfCode = ?", new Object[]{vBenfCode});

        }else if(photoRequestCode==PERMISSION_REQUEST_CODE_FOR_Camera_present) {
            POImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

            txtVacan3t.setTextColor(Color.parseColor("#A9A9A9"));
            btnPresent.setEnabled(false);
            btnPresent.setBackgroundResource(R.drawable.camera11);

            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();
            // SQLite column names ignore case, so P_flag here is the same column that Save reads
            // as P_Flag.
            database.execSQL("UPDATE "+SqliteDBHelperPhysicalProgress.TABLE_Survey+" SET P_flag=1, P_outCaptureDate = '"+strDate+"'," +
                    " Present_out = '"+POImage+"',PLat = '"+currentLat+"',PLong = '"+currentLong+"' WHERE BenfCode = ?", new Object[]{vBenfCode});

        }else if(photoRequestCode==PERMISSION_REQUEST_CODE_FOR_Camera_photo) {
            BOImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();
            // BPFlag=2 marks an applicant photo taken in this session, which Save accepts
            // alongside appPhotoDone.
            database.execSQL("UPDATE "+SqliteDBHelperPhysicalProgress.TABLE_Survey+" SET BPFlag=2, Benf_Photo_OutCaptureDate = '"+strDate+"'," +
                    " Benf_Photo_Out = '"+BOImage+"' WHERE BenfCode = ?", new Object[]{vBenfCode});

        }
    }

    /**
     * This method is used for print(BenfId and Name, Geo location) given string data into image
     *
     * @param bitmap
     * @return layoutBitmap
     */
    private Bitmap overlayGeoInformation(Bitmap bitmap) {

        // BitmapFactory.decodeFile returns an immutable bitmap, and a Canvas needs a mutable one,
        // hence the copy.
        Bitmap layoutBitmap = bitmap.copy(bitmap.getConfig(), true);
        LayoutInflater inflater = LayoutInflater.from(this);

        // Inflated with no parent, so the layout's root layout parameters are not applied; the
        // measure call below sets its size instead.
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.overlay_layout, null);
        TextView txtBenfInfo = v.findViewById(R.id.txtBenfInfo);
        TextView txtLatitude = v.findViewById(R.id.txtLatitude);
        TextView txtLongitude = v.findViewById(R.id.txtLongitude);
        TextView txtGPSDateTime = v.findViewById(R.id.txtGPSDateTime);

        // For example, code 1001 gives "1001 / " followed by the English names from the loaded
        // row.
        String benfInfo = vBenfCode + " / " + vBenfName + " / " + vSpouseName;
        // Six decimals in the device locale, so 12.5 becomes "Lat 12.500000°"; a locale that uses
        // a decimal comma prints a comma.
        String latitude = "Lat " + String.format(Locale.getDefault(), "%.6f", currentLat) + "°";
        String longitude = "Long " + String.format(Locale.getDefault(), "%.6f", currentLong) + "°";

        txtBenfInfo.setText(benfInfo);
        txtLatitude.setText(latitude);
        txtLongitude.setText(longitude);
        txtGPSDateTime.setText(gpsTime);

        // Measures the overlay at exactly the bitmap's size, so its text is placed across the
        // whole image.
        v.measure(View.MeasureSpec.makeMeasureSpec(layoutBitmap.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(layoutBitmap.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Canvas canvas = new Canvas(layoutBitmap);
        // Draws the overlay on top of the copied image; the original bitmap is not changed.
        v.draw(canvas);
        return layoutBitmap;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onBackPressed() {
        // Finishes after the default back handling, so getSharedUserData, the up arrow and the
        // officials-only dialog can each rely on this call to end the activity.
        super.onBackPressed();
        finish();
    }
}

/*
 * Runs the vacant-site photo screen: it reads the user's district, taluk, GP and office codes from
 * shared preferences, downloads comparison coordinates and beneficiary rows into two local SQLite
 * tables through a headless background fragment, and lets the user pick a village and then a
 * beneficiary from those rows. Downloads chain callbacks: the token reply starts the GP list or
 * the compare data, and the compare-data reply starts the vacant data, which fills the village
 * picker. Capture and Save need a GPS fix with accuracy of at most 10 that is not near a stored
 * coordinate. Camera results are compressed, stamped with text, Base64-encoded and written to the
 * beneficiary's row.
 */
package com.mellato.indiramane.screens;

import android.Manifest;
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
import android.text.TextUtils;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.LatLng;
import com.iceteck.silicompressorr.SiliCompressor;
import com.mellato.indiramane.R;
import com.mellato.indiramane.backgroundTasks.ValidateBackgroundTaskFragment;
import com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress;
import com.mellato.indiramane.model.GetGP_Response;
import com.mellato.indiramane.model.ITEM_CompareLatLng;
import com.mellato.indiramane.model.ITEM_Vacant;
import com.mellato.indiramane.model.SpinnerObject;
import com.mellato.indiramane.model.UserData;
import com.mellato.indiramane.util.LatLngUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the background fragment's callback interface, so every network step reports back here
 * on this activity. Only the token, GP, compare-data, vacant-data and error callbacks do work; the
 * other interface methods near the end have empty bodies.
 */
public class VacantSiteActivity extends AppCompatActivity implements ValidateBackgroundTaskFragment.BackgroundCallBackInterface {

    AutoCompleteTextView autoSearchGP, autoSearchVillage, autoSearchBenfCode;
    EditText txtMobile,etBenfCode;
    /**
     * "0" means nothing has been chosen yet. The village and beneficiary pickers give their prompt
     * rows the id "0", and the handlers test for it before loading anything.
     */
    String vVillage = "0";
    /**
     * Holds the beneficiary whose row every later read, photo update and save targets. The search
     * button and the beneficiary picker both overwrite it, and the search button skips lookup when
     * the code is "0".
     */
    String vBenfCode = "0";
    Button btnSearch, btn_save, btnSite, btnPresent, btnPhoto, btnDownload;
    TextView txtBenfName, txtSpouseName, txtScheme, txtVacan2t, txtVacan3t, txtAccuracy;
    LinearLayout layData, searchLayout;
    RadioGroup rgUnStart;
    RadioButton rbuy, rbun;
    Spinner spStage;

    /**
     * Zero means no fix yet. The capture and save handlers refuse to go on while latitude or
     * longitude is 0, and they also reject an accuracy of exactly 0. The location listener and
     * onActivityResult both overwrite these values.
     */
    double currentLat = 0, currentLong = 0, accuracy = 0;
    /**
     * Set from each fix's own timestamp and drawn onto the photo overlay. It stays null until the
     * first fix arrives.
     */
    String gpsTime;
    LocationManager locationManager;
    LocationListener locationListener;

    /**
     * Shared by nearly every method below. Most of them close the helper and open a fresh writable
     * database into these two fields before they query, so the database object held here changes
     * often during one screen session.
     */
    SQLiteOpenHelper openHelper;
    SQLiteDatabase database;

    /**
     * GP_Resp_data caches the last successful GP list response. When there is no network at
     * start-up, the GP dropdown is rebuilt from it.
     */
    String MOBILE_NUMBER_Shared, userDATA, OTP, GP_Resp_data, EO_IMEI, PDO_IMEI;
    boolean Verified_STATUS;

    /**
     * Filled from the user JSON in getSharedUserData. A vGpcode of "0" switches the village picker
     * to numbered wards, and a vOfficeID of "7" makes the user choose a GP first.
     */
    String vDistrictCode, vTalukCode, vGpcode, vMobile_No, vIMEI1, vIMEI2, vOfficeID, vDesig, vOffice, vGpName;

    String vSpouseName, vBenfName, vSchemeNameSeriesYear;
    TableRow trSelectGP;

    /**
     * The three request codes travel through CameraActivity and come back in onActivityResult.
     * There they pick which image columns and flags get updated. DataCount holds the number of
     * existing rows for a downloaded beneficiary.
     */
    int PERMISSION_REQUEST_CODE_FOR_Camera_site = 200, PERMISSION_REQUEST_CODE_FOR_Camera_present = 201, PERMISSION_REQUEST_CODE_FOR_Camera_photo = 202, DataCount;
    /**
     * RecF is 1 when rbun is checked and 0 when rbuy is checked, and Save writes it into PFFound.
     * totalTimeInSecs is loaded from the beneficiary row and passed on to CameraActivity.
     */
    Integer RecF = 0, totalTimeInSecs = 0;

    /**
     * Base64 text of the stamped PNG for the site, present-house and beneficiary photos. Each one
     * is written to its own column of the vacant table.
     */
    String SOImage, POImage, BOImage;
    SharedPreferences sharedPreferences;
    /**
     * Reused by the no-data, already-captured and exception alerts. Each of them sets the title,
     * message, icon and button again on this one builder before it creates a dialog.
     */
    AlertDialog.Builder builder;

    /**
     * Headless fragment that runs the network tasks. It is found again by tag after recreation, so
     * a running task keeps reporting to the new activity.
     */
    ValidateBackgroundTaskFragment backgroundTaskFragment;
    /**
     * dialog is the spinner kept up across the whole download chain and dismissed by the
     * callbacks. locationDialog waits for the first GPS fix.
     */
    ProgressDialog dialog, locationDialog;
    /**
     * isPDO and isEO are set for each downloaded row by comparing its IMEIs with this device's,
     * and isEO is forwarded to CameraActivity. isOffEO is true only when the office ID is "7".
     */
    boolean isPDO = false, isEO = false, isOffEO = false;

    /**
     * Both stay empty until a token callback brings valid values. The download button checks them
     * for emptiness to decide whether a new token must be fetched first.
     */
    String tokenType = "", accessToken = "";
    /**
     * Tells the token callback that the user pressed download. It then goes straight to compare
     * data instead of fetching the GP list.
     */
    boolean isClickDownload = false;
    /**
     * Relative path joined to the app's private Pictures directory. The compressor uses the result
     * as its output location.
     */
    String APP_IMAGE = "Ashraya/Pictures";


    /**
     * Builds the screen, loads the stored user data and attaches the background fragment. It
     * starts GPS, opens the database and then picks the GP-selection or fixed-GP start path from
     * the office ID. After that it wires the pickers and buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacant_site);

        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_name));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // getSharedUserData calls onBackPressed, which finishes the activity, when the stored user
        // data is missing or unreadable. Returning here stops setup before vOfficeID and the other
        // codes are read while still null.
        getSharedUserData();
        if (isFinishing()) return;

        autoSearchGP = findViewById(R.id.autoSearchGP);
        autoSearchVillage = findViewById(R.id.autoSearchVillage);
        autoSearchBenfCode = findViewById(R.id.autoSearchBenfCode);
        etBenfCode = findViewById(R.id.etBenfCode);
        btnSearch  = findViewById(R.id.btnSearch);
        txtScheme  = findViewById(R.id.txtScheme);
        txtBenfName  = findViewById(R.id.txtBenfName);
        txtSpouseName  = findViewById(R.id.txtSpouseName);
        rgUnStart  = findViewById(R.id.rgUnStart);
        rbuy  = findViewById(R.id.rbuy);
        rbun  = findViewById(R.id.rbun);
        spStage = findViewById(R.id.spStage);
        txtMobile = findViewById(R.id.txtMobile);
        btnSite = findViewById(R.id.btnSite);
        btnPresent = findViewById(R.id.btnPresent);
        btnPhoto = findViewById(R.id.btnPhoto);
        btn_save  = findViewById(R.id.btn_save);
        layData  = findViewById(R.id.layData);
        searchLayout = findViewById(R.id.searchLayout);
        btnDownload = findViewById(R.id.btnDownload);
        txtVacan2t  = findViewById(R.id.txtVacan2t);
        txtVacan3t  = findViewById(R.id.txtVacan3t);
        trSelectGP  = findViewById(R.id.trSelectGP);
        txtAccuracy  = findViewById(R.id.txtAccuracy);

        // The beneficiary detail panel stays hidden until a beneficiary is found by search or
        // chosen in the picker.
        layData.setVisibility(View.GONE);

        // A single spinner dialog is shared by all network steps. Each onPreExecute shows it, and
        // the final or failing callback dismisses it.
        dialog = new ProgressDialog(this,R.style.CustomDialog);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(true);
        dialog.setProgress(0);

        // Shown by InitialiseLocationListener and dismissed by the first fix that is not null.
        locationDialog = new ProgressDialog(this,R.style.CustomDialog);
        locationDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        locationDialog.setCanceledOnTouchOutside(false);
        locationDialog.setIndeterminate(true);
        locationDialog.setProgress(0);

        // Looking the fragment up by tag lets a recreated activity reuse the one already added.
        // Without the lookup, each recreation would add a new fragment and lose track of a running
        // task.
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        backgroundTaskFragment = (ValidateBackgroundTaskFragment) fragmentManager.findFragmentByTag("headless_fragment_rgrhcl");
        if (backgroundTaskFragment == null) {
            backgroundTaskFragment = new ValidateBackgroundTaskFragment();
            fragmentManager.beginTransaction().add(backgroundTaskFragment, "headless_fragment_rgrhcl").commit();
        }

        // After recreation a task may still be running, so the spinner is shown again until its
        // callback dismisses it.
        if (backgroundTaskFragment.isTaskExecuting) {
            dialog.setMessage(getString(R.string.loading_please_wait));
            dialog.show();
        }

        // Registers for GPS fixes early so a position is more likely to be ready by the time the
        // user presses a capture button.
        InitialiseLocationListener(VacantSiteActivity.this);

        // Opens the database for the first time. Most later methods close this helper and replace
        // both fields.
        openHelper = new SqliteDBHelperPhysicalProgress(this);
        database = openHelper.getWritableDatabase();

        // Shared builder themed for the status alerts. The GPS and error alerts create their own
        // builders instead.
        builder = new AlertDialog.Builder(VacantSiteActivity.this, R.style.MyDialogTheme);

        // Office "7" has to choose a GP, so vGpcode is reset to "0" until the GP dropdown sets it.
        // When online, it fetches a token. Because isClickDownload is still false, the token
        // callback then asks for the GP list.
        if (vOfficeID.equals("7")) {
            isOffEO = true;
            trSelectGP.setVisibility(View.VISIBLE);
            vGpcode = "0";
            autoSearchVillage.setHint(getString(R.string.search_village_name));
            if (isNetworkAvailable()) {
                dialog.show();
                backgroundTaskFragment.startBackgroundTask_GenerateToken(getString(R.string.api_url));
            } else {
                // When offline, the GP dropdown is rebuilt from the cached response. With no cache
                // there is nothing to show, so only the internet alert appears.
                if (GP_Resp_data.isEmpty()) {
                    buildAlert_Internet();
                } else {
                    // Parses the cached GP list into SpinnerObject items: GP code as id and the
                    // GPName_Kan field as the shown value. An empty "data" array leaves the
                    // dropdown without an adapter.
                    try{
                        JSONObject resp = new JSONObject(GP_Resp_data);
                        JSONArray recordArray = resp.getJSONArray("data");
                        Log.d("jsonArray", ""+recordArray);

                        List<SpinnerObject> list = new ArrayList<>();

                        if (recordArray.length() > 0) {
                            for (int jsonObjectIndex = 0; jsonObjectIndex < recordArray.length(); jsonObjectIndex++) {
                                JSONObject jObject = recordArray.getJSONObject(jsonObjectIndex);
                                SpinnerObject spinner_obj = new SpinnerObject(jObject.getString(GetGP_Response.GPCode),
                                        jObject.getString(GetGP_Response.GPName_Kan));
                                list.add(spinner_obj);
                            }

                            // List.sort needs API 24. On older devices the GPs keep the order of
                            // the response.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                list.sort(Comparator.comparing(SpinnerObject::getValue));
                            }
                            ArrayAdapter<SpinnerObject> dataAdapter = new ArrayAdapter<SpinnerObject>(this,
                                    android.R.layout.simple_list_item_single_choice, list);
                            autoSearchGP.setAdapter(dataAdapter);
                        }

                        // The toast still tells the user they are offline even though the cached
                        // list was loaded.
                        Toast.makeText(getApplicationContext(),
                                "" + getString(R.string.internet_not_avail), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception ex) {
                        // A cached response that cannot be parsed is treated like having no cache,
                        // so the internet alert is shown.
                        ex.printStackTrace();
                        buildAlert_Internet();
                    }
                }
            }
        } else {
            // Other offices use the GP from the user data. With vGpcode "0" the rows are matched
            // by district and taluk only and the village hint asks for a ward; otherwise the GP
            // code is matched too.
            isOffEO = false;
            trSelectGP.setVisibility(View.GONE);
            Cursor cursorInfo;
            if (vGpcode != null && vGpcode.equals("0")) {
                autoSearchVillage.setHint(getString(R.string.search_by_ward));
                cursorInfo = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " where DistrictCode=" + vDistrictCode + " and TalukCode=" + vTalukCode, null);
            } else {
                autoSearchVillage.setHint(getString(R.string.search_village_name));
                cursorInfo = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " where DistrictCode=" + vDistrictCode + " and TalukCode=" + vTalukCode + " and GPCode=" + vGpcode, null);
            }
            // Only when matching rows are already stored locally does the search section appear
            // and the village and stage pickers fill. Otherwise the user has to download first.
            if (cursorInfo.getCount() > 0) {
                searchLayout.setVisibility(View.VISIBLE);
                GetDataVillage();
                getAllLabels();
            }
            cursorInfo.close();
        }

        // Opens the GP list on touch and clears any earlier "select GP" error. Returning false
        // lets the normal touch handling go on.
        autoSearchGP.setOnTouchListener((view, event) -> {
            autoSearchGP.setError(null);
            autoSearchGP.showDropDown();
            return false;
        });


        // Selecting a GP stores its code and name. If rows for that GP are already stored, the
        // village and stage pickers are loaded from them without a download.
        autoSearchGP.setOnItemClickListener((parent, arg1, position, arg3) -> {
            autoSearchGP.setError(null);
            vGpcode = ((SpinnerObject) parent.getItemAtPosition(position)).getId();
            vGpName = ((SpinnerObject) parent.getItemAtPosition(position)).getValue();
            Log.d("SeleVal", "vGpcode: " + vGpcode + ", vGpName: " + vGpName);
            Cursor cursor = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " where DistrictCode=" + vDistrictCode + " and TalukCode=" + vTalukCode + " and GPCode=" + vGpcode, null);
            if (cursor.getCount() > 0) {
                searchLayout.setVisibility(View.VISIBLE);
                GetDataVillage();
                getAllLabels();
            }
            cursor.close();
        });

        // Touching the village field clears the beneficiary text, so a beneficiary from another
        // village is not left showing.
        autoSearchVillage.setOnTouchListener((view, event) -> {
            autoSearchVillage.showDropDown();
            autoSearchBenfCode.setText("");
            return false;
        });

        // Shows the beneficiary dropdown on touch. Its adapter exists only after a village has
        // been chosen.
        autoSearchBenfCode.setOnTouchListener((view, event) -> {
            autoSearchBenfCode.showDropDown();
            return false;
        });

        // Keeps RecF in step with the radio group. showTableValues checks rbuy, which fires this
        // listener and sets RecF to 0.
        rgUnStart.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rbun)
            {
                RecF = 1;
            }else if(checkedId == R.id.rbuy)
            {
                RecF = 0;
            }
        });

        // Searches by the typed beneficiary code. A code of exactly "0" is skipped, but an empty
        // field is still passed to getData, which then reports that no record exists.
        btnSearch.setOnClickListener(view -> {
            try
            {
                vBenfCode = String.valueOf(etBenfCode.getText());
                autoSearchBenfCode.setText("");
                if(!vBenfCode.equals("0")) {
                    getData(vBenfCode);
                }
            }catch (Exception ex){
                Toast.makeText(getApplicationContext(), "Error encountered.", Toast.LENGTH_SHORT).show();
            }
        });

        // The site capture button needs a non-zero fix with accuracy in (0, 10]. For example 8.5
        // passes, while 12 or 0 brings up the accuracy alert. The buffer comes from the compare
        // table and falls back to 20 metres when it is 0.
        btnSite.setOnClickListener(view -> {
            if (currentLat != 0 && currentLong != 0) {
                if (accuracy != 0 && accuracy <= 10) {
                    List<LatLng> vacantSiteLatLngList = getCompareLatLngList();
                    int vacantSITEBufferMeters = getCompareBufferRangeList();
                    if (vacantSITEBufferMeters == 0) { vacantSITEBufferMeters = 20; }
                    LatLng currentLatLng = new LatLng(currentLat, currentLong);
                    // With no stored compare coordinates, or when isLatLngWithinRange returns
                    // false, the camera opens with request code 200. When it returns true,
                    // getSelectedItems looks for a stored point within the buffer and shows its
                    // beneficiary, and the camera does not open.
                    if (vacantSiteLatLngList.size() > 0) {
                        if (LatLngUtils.isLatLngWithinRange(currentLatLng, vacantSiteLatLngList, vacantSITEBufferMeters)) {
                            getSelectedItems();
                        } else {
                            // The zero coordinate and meter extras together with conditionFlag 1,
                            // isVacantOrSurvey true and isProgress false are what CameraActivity
                            // is sent for vacant-site capture. The request code decides which
                            // columns onActivityResult updates.
                            Intent intent = new Intent(VacantSiteActivity.this, CameraActivity.class);
                            intent.putExtra("DataM", 0);
                            intent.putExtra("uLat", 0.0);
                            intent.putExtra("uLong", 0.0);
                            intent.putExtra("MetersBenf", 0);
                            intent.putExtra("isEO", isEO);
                            intent.putExtra("conditionFlag", 1);
                            intent.putExtra("isVacantOrSurvey", true);
                            intent.putExtra("isProgress", false);
                            intent.putExtra("totalTimeInSecs", totalTimeInSecs);
                            startActivityForResult(intent, PERMISSION_REQUEST_CODE_FOR_Camera_site);
                        }
                    } else {
                        Intent intent = new Intent(VacantSiteActivity.this, CameraActivity.class);
                        intent.putExtra("DataM", 0);
                        intent.putExtra("uLat", 0.0);
                        intent.putExtra("uLong", 0.0);
                        intent.putExtra("MetersBenf", 0);
                        intent.putExtra("isEO", isEO);
                        intent.putExtra("conditionFlag", 1);
                        intent.putExtra("isVacantOrSurvey", true);
                        intent.putExtra("isProgress", false);
                        intent.putExtra("totalTimeInSecs", totalTimeInSecs);
                        startActivityForResult(intent, PERMISSION_REQUEST_CODE_FOR_Camera_site);
                    }
                } else {
                    // Accuracy outside (0, 10] stops the capture. The user has to wait for a
                    // better fix and press the button again.
                    AlertDialog.Builder builder = new AlertDialog.Builder(VacantSiteActivity.this, R.style.MyDialogTheme);
                    builder.setTitle(getString(R.string.alert))
                            .setMessage("GPS Accuracy must come below 10 to Capture Photo. Please wait some time to match the accuracy")
                            .setIcon(R.drawable.ic_notifications_black_24dp)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // With no fix at all, the listener is registered again, which shows the location
                // dialog once more, and the user is told to switch on GPS.
                InitialiseLocationListener(VacantSiteActivity.this);
                buildAlertNoGPS();
            }
        });

        // Same checks as the site button, but the camera uses request code 201, so the result
        // fills the present-house columns and sets P_flag.
        btnPresent.setOnClickListener(view -> {
            if (currentLat != 0 && currentLong != 0) {
                if (accuracy != 0 && accuracy <= 10) {
                    List<LatLng> vacantSiteLatLngList = getCompareLatLngList();
                    int vacantSITEBufferMeters = getCompareBufferRangeList();
                    if (vacantSITEBufferMeters == 0) { vacantSITEBufferMeters = 20; }
                    LatLng currentLatLng = new LatLng(currentLat, currentLong);
                    if (vacantSiteLatLngList.size() > 0) {
                        if (LatLngUtils.isLatLngWithinRange(currentLatLng, vacantSiteLatLngList, vacantSITEBufferMeters)) {
                            getSelectedItems();
                        } else {
                            Intent intent = new Intent(VacantSiteActivity.this, CameraActivity.class);
                            intent.putExtra("DataM", 0);
                            intent.putExtra("uLat", 0.0);
                            intent.putExtra("uLong", 0.0);
                            intent.putExtra("MetersBenf", 0);
                            intent.putExtra("isEO", isEO);
                            intent.putExtra("conditionFlag", 1);
                            intent.putExtra("isVacantOrSurvey", true);
                            intent.putExtra("isProgress", false);
                            intent.putExtra("totalTimeInSecs", totalTimeInSecs);
                            startActivityForResult(intent, PERMISSION_REQUEST_CODE_FOR_Camera_present);
                        }
                    } else {
                        Intent intent = new Intent(VacantSiteActivity.this, CameraActivity.class);
                        intent.putExtra("DataM", 0);
                        intent.putExtra("uLat", 0.0);
                        intent.putExtra("uLong", 0.0);
                        intent.putExtra("MetersBenf", 0);
                        intent.putExtra("isEO", isEO);
                        intent.putExtra("conditionFlag", 1);
                        intent.putExtra("isVacantOrSurvey", true);
                        intent.putExtra("isProgress", false);
                        intent.putExtra("totalTimeInSecs", totalTimeInSecs);
                        startActivityForResult(intent, PERMISSION_REQUEST_CODE_FOR_Camera_present);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VacantSiteActivity.this, R.style.MyDialogTheme);
                    builder.setTitle(getString(R.string.alert))
                            .setMessage("GPS Accuracy must come below 10 to Capture Photo. Please wait some time to match the accuracy")
                            .setIcon(R.drawable.ic_notifications_black_24dp)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                InitialiseLocationListener(VacantSiteActivity.this);
                buildAlertNoGPS();
            }
        });


        // Same checks again, with request code 202. Its result stores the beneficiary photo and
        // sets BPFlag to 2, which Save requires.
        btnPhoto.setOnClickListener(view -> {
            if (currentLat != 0 && currentLong != 0) {
                if (accuracy != 0 && accuracy <= 10) {
                    List<LatLng> vacantSiteLatLngList = getCompareLatLngList();
                    int vacantSITEBufferMeters = getCompareBufferRangeList();
                    if (vacantSITEBufferMeters == 0) { vacantSITEBufferMeters = 20; }
                    LatLng currentLatLng = new LatLng(currentLat, currentLong);
                    if (vacantSiteLatLngList.size() > 0) {
                        if (LatLngUtils.isLatLngWithinRange(currentLatLng, vacantSiteLatLngList, vacantSITEBufferMeters)) {
                            getSelectedItems();
                        } else {
                            Intent intent = new Intent(VacantSiteActivity.this, CameraActivity.class);
                            intent.putExtra("DataM", 0);
                            intent.putExtra("uLat", 0.0);
                            intent.putExtra("uLong", 0.0);
                            intent.putExtra("MetersBenf", 0);
                            intent.putExtra("isEO", isEO);
                            intent.putExtra("conditionFlag", 1);
                            intent.putExtra("isVacantOrSurvey", true);
                            intent.putExtra("isProgress", false);
                            intent.putExtra("totalTimeInSecs", totalTimeInSecs);
                            startActivityForResult(intent, PERMISSION_REQUEST_CODE_FOR_Camera_photo);
                        }
                    } else {
                        Intent intent = new Intent(VacantSiteActivity.this, CameraActivity.class);
                        intent.putExtra("DataM", 0);
                        intent.putExtra("uLat", 0.0);
                        intent.putExtra("uLong", 0.0);
                        intent.putExtra("MetersBenf", 0);
                        intent.putExtra("isEO", isEO);
                        intent.putExtra("conditionFlag", 1);
                        intent.putExtra("isVacantOrSurvey", true);
                        intent.putExtra("isProgress", false);
                        intent.putExtra("totalTimeInSecs", totalTimeInSecs);
                        startActivityForResult(intent, PERMISSION_REQUEST_CODE_FOR_Camera_photo);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VacantSiteActivity.this, R.style.MyDialogTheme);
                    builder.setTitle(getString(R.string.alert))
                            .setMessage("GPS Accuracy must come below 10 to Capture Photo. Please wait some time to match the accuracy")
                            .setIcon(R.drawable.ic_notifications_black_24dp)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                InitialiseLocationListener(VacantSiteActivity.this);
                buildAlertNoGPS();
            }
        });

       // Clears the search and data panels and the form, then starts the download chain. An
       // existing token is reused. Without one, a token is fetched first, and isClickDownload
       // makes its callback go on to compare data.
       btnDownload.setOnClickListener(view -> {
           searchLayout.setVisibility(View.GONE);
           layData.setVisibility(View.GONE);
           spStage.setSelection(0);
           txtMobile.setText("");
           RecF = 0;
           rbun.setChecked(true);
           etBenfCode.setText("");
           autoSearchVillage.setText("");
           autoSearchBenfCode.setText("");
           dialog.setMessage(getString(R.string.loading_please_wait));
           // A user of office "7" must have picked a GP. vGpcode stays "0" from onCreate until the
           // GP dropdown replaces it, so text typed without a selection is rejected too.
           if (isOffEO) {
               vGpName = autoSearchGP.getText().toString();
               if (vGpName.isEmpty() || vGpcode.equals("0")) {
                   autoSearchGP.setError(getString(R.string.select_gp));
               } else {
                   if (isNetworkAvailable()) {
                       dialog.show();
                       if (! tokenType.isEmpty() && ! accessToken.isEmpty()) {
                           backgroundTaskFragment.startBackgroundTask_GetCompareVacantSiteGPSData(getString(R.string.api_url), tokenType, accessToken,
                                   Integer.parseInt(vDistrictCode), Integer.parseInt(vTalukCode), Integer.parseInt(vGpcode));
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
                   if (! tokenType.isEmpty() && ! accessToken.isEmpty()) {
                       backgroundTaskFragment.startBackgroundTask_GetCompareVacantSiteGPSData(getString(R.string.api_url), tokenType, accessToken,
                               Integer.parseInt(vDistrictCode), Integer.parseInt(vTalukCode), Integer.parseInt(vGpcode));
                   } else {
                       isClickDownload = true;
                       backgroundTaskFragment.startBackgroundTask_GenerateToken(getString(R.string.api_url));
                   }
               } else {
                   // When offline, the alert is shown, but any rows already stored for this GP are
                   // still loaded so the user can go on working offline.
                   buildAlert_Internet();
                   Cursor cursorInfo = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " where DistrictCode=" + vDistrictCode + " and TalukCode=" + vTalukCode + " and GPCode=" + vGpcode, null);
                   if (cursorInfo.getCount() > 0) {
                       searchLayout.setVisibility(View.VISIBLE);
                       GetDataVillage();
                       getAllLabels();
                   }
                   cursorInfo.close();
               }
           }
       });

       // Save runs the same GPS checks as the capture buttons. It saves only when the fix is
       // accurate and either no compare coordinates are stored or isLatLngWithinRange returns
       // false. In the matching case getSelectedItems shows the already-captured alert instead.
       btn_save.setOnClickListener(view -> {
           // Stays false on every path except the out-of-range and empty-list cases, so a missing
           // fix, poor accuracy or a nearby stored site skips the whole save block below.
           boolean isDistanceOutOfRange = false;
           if (currentLat != 0 && currentLong != 0) {
                if (accuracy != 0 && accuracy <= 10) {
                    List<LatLng> vacantSiteLatLngList = getCompareLatLngList();
                    int vacantSITEBufferMeters = getCompareBufferRangeList();
                    if (vacantSITEBufferMeters == 0) { vacantSITEBufferMeters = 20; }
                    LatLng currentLatLng = new LatLng(currentLat, currentLong);
                    if (vacantSiteLatLngList.size() > 0) {
                        if (LatLngUtils.isLatLngWithinRange(currentLatLng, vacantSiteLatLngList, vacantSITEBufferMeters)) {
                            getSelectedItems();
                        } else {
                            isDistanceOutOfRange = true;
                        }
                    } else {
                        isDistanceOutOfRange = true;
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VacantSiteActivity.this, R.style.MyDialogTheme);
                    builder.setTitle(getString(R.string.alert))
                            .setMessage("GPS Accuracy must come below 10 to Capture Photo. Please wait some time to match the accuracy")
                            .setIcon(R.drawable.ic_notifications_black_24dp)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                InitialiseLocationListener(VacantSiteActivity.this);
                buildAlertNoGPS();
            }

           // The row's flags are read first, defaulting to "0" when no row matches vBenfCode. In
           // that case a missing row fails at the site-photo check.
           if (isDistanceOutOfRange) {
               String stageItem = ((SpinnerObject) spStage.getSelectedItem()).getId();
               String mobile = txtMobile.getText().toString();

               openHelper.close();
               openHelper = new SqliteDBHelperPhysicalProgress(this);
               database = openHelper.getWritableDatabase();
               String Site_Flag = "0", Present_Flag = "0", BPFlag = "0";
               Cursor cursor = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " WHERE  BenfCode=?", new String[]{vBenfCode});
               if (cursor.moveToFirst()) {
                   Site_Flag = cursor.getString(cursor.getColumnIndexOrThrow("S_Flag"));
                   Present_Flag = cursor.getString(cursor.getColumnIndexOrThrow("P_Flag"));
                   BPFlag = cursor.getString(cursor.getColumnIndexOrThrow("BPFlag"));
               }
               cursor.close();

               // The checks run in order: stage, mobile format, all-zero number, site flag "1",
               // present flag "1", beneficiary flag "2". Only the first failing one shows its
               // message.
               if (stageItem.equals("0")) {
                   // The selected view of a spinner using simple_spinner_item is a TextView, so
                   // the error mark can be set on it directly.
                   TextView errorText = (TextView) spStage.getSelectedView();
                   errorText.setError(getString(R.string.current_stage_mandatory));
                   Toast.makeText(getApplicationContext(), getString(R.string.current_stage_mandatory), Toast.LENGTH_SHORT).show();
               } else if (!isValidMobile(mobile)) {
                   txtMobile.setError(getString(R.string.enter_valid_mob_num));
                   Toast.makeText(getApplicationContext(), getString(R.string.enter_valid_mob_num), Toast.LENGTH_SHORT).show();
               } else if (mobile.equals("0000000000")) {
                   txtMobile.setFocusable(true);
                   Toast.makeText(getApplicationContext(), getString(R.string.invalid_mobile_error), Toast.LENGTH_SHORT).show();
               } else if (!Site_Flag.equals("1")) {
                   Toast.makeText(getApplicationContext(), getString(R.string.capture_site_photo), Toast.LENGTH_SHORT).show();
               } else if (!Present_Flag.equals("1")) {
                   Toast.makeText(getApplicationContext(), getString(R.string.capture_present_house_photo), Toast.LENGTH_SHORT).show();
               }else if (!BPFlag.equals("2")){
                   Toast.makeText(getApplicationContext(), getString(R.string.capture_ben_photo), Toast.LENGTH_SHORT).show();
               }
               else {
                   // Writes the stored OTP, RecF, the stage id, the beneficiary mobile and the
                   // user's own mobile, and sets UpdatedFlag=1. getData then refuses this
                   // beneficiary, and truncateDB keeps the row on later downloads.
                   database.execSQL("UPDATE " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " SET OTP = ?, PFFound=?,PFStatus=?,Mobile=?,Mobile_PDO = ?, UpdatedFlag=1 WHERE BenfCode = ?",
                           new Object[]{OTP, String.valueOf(RecF), stageItem, mobile, MOBILE_NUMBER_Shared, vBenfCode});
                   Toast.makeText(getApplicationContext(), getString(R.string.data_saved_successfully), Toast.LENGTH_SHORT).show();
                   // Resets the form for the next beneficiary but leaves the village choice, so
                   // another beneficiary from the same village can be picked at once.
                   layData.setVisibility(View.GONE);
                   spStage.setSelection(0);
                   txtMobile.setText("");
                   RecF = 0;
                   rbun.setChecked(true);
                   etBenfCode.setText("");
                   autoSearchBenfCode.setText("");
               }
           }
       });


    }

    /**
     * Returns true only when the platform reports an active network that is connected. It does not
     * check whether the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Builds a new dialog each time, so it never changes the shared builder the status alerts use.
     */
    private void buildAlert_Internet() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(VacantSiteActivity.this,R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.internet_not_avail))
                .setMessage(getString(R.string.switch_on_internet))
                .setIcon(R.drawable.ic_error_black_24dp)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown when the vacant-data download returns no rows or its JSON cannot be read.
     */
    private void buildAlert_NoData() {
        builder.setTitle("Status")
                .setMessage("NO DATA FOUND FOR VACANT SITE GPS")
                .setIcon(R.drawable.ic_notifications_black_24dp)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the code, name and spouse of the first stored compare row found within the buffer, so
     * the user can see which beneficiary's site lies at this spot.
     */
    private void buildAlert_AlreadyVacantSiteDone(int BenfCode, String BenfName, String SpouseName) {
        builder.setTitle("Status")
                .setMessage("This vacant site is already captured for\nBenf.Code= " + BenfCode + "\nBenf. name= " + BenfName + "\nSpouse name= " + SpouseName)
                .setIcon(R.drawable.ic_notifications_black_24dp)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown for an OutOfMemoryError while processing either download, and for JSON, null or memory
     * errors while storing compare data.
     */
    private void buildAlert_Exception() {
        builder.setTitle("Status")
                .setMessage("Something Went Wrong, Please try later!")
                .setIcon(R.drawable.ic_notifications_black_24dp)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Public, and it builds its own builder. It leaves the shared one untouched.
     */
    public void buildAlertNoGPS() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VacantSiteActivity.this, R.style.MyDialogTheme);
        builder.setTitle("Alert")
                .setMessage("Could not get your Location. \nPlease make sure the GPS is Switched ON and try again!...")
                .setIcon(R.drawable.ic_gps_off_black_24dp)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * A number is rejected when it is empty, made only of letters, starts with "0", or does not
     * have exactly 10 characters. For example "9876543210" passes, "0876543210" fails on its first
     * character and "98765" fails on length.
     */
    private boolean isValidMobile(String phone) {
        boolean check = true;
        if (phone.length() >= 1) {
            String firstChar = String.valueOf(phone.charAt(0));
            if (Pattern.matches("[a-zA-Z]+", phone) || (firstChar.equals("0")) || phone.length() != 10) {
                check = false;
            }
        } else {
            check = false;
        }
        return check;
    }


    /**
     * Loads the mobile number, verified flag, user JSON, OTP and cached GP list from shared
     * preferences, and takes the office codes from the user JSON's "data" array. Missing keys, an
     * empty array or bad JSON show an error and close the screen.
     */
    public void getSharedUserData() {
        sharedPreferences = getSharedPreferences("shared_preferences", MODE_PRIVATE);
        // All three keys have to be present. OTP and GP_Resp_data are optional and default to
        // empty strings.
        if (sharedPreferences.contains("MOBILE_NUMBER") && sharedPreferences.contains("Verified_STATUS") && sharedPreferences.contains("userDATA")) {
            MOBILE_NUMBER_Shared = sharedPreferences.getString("MOBILE_NUMBER", "");
            Verified_STATUS = sharedPreferences.getBoolean("Verified_STATUS", false);
            userDATA = sharedPreferences.getString("userDATA", "");
            OTP = sharedPreferences.getString("OTP", "");
            GP_Resp_data = sharedPreferences.getString("GP_Resp_data", "");

            try {
                JSONObject obj = new JSONObject(userDATA);
                JSONArray resultarray = obj.getJSONArray("data");

                int jsonResponseLength = resultarray.length();
                if (jsonResponseLength != 0) {
                    // Each element overwrites the same fields, so with several elements the last
                    // one decides the codes used by the screen.
                    for (int i = 0; i < jsonResponseLength; i++) {
                        JSONObject obj1 = resultarray.getJSONObject(i);
                        vDistrictCode = obj1.getString(UserData.vDistrictCode);
                        vTalukCode = obj1.getString(UserData.vTalukCode);
                        vGpcode = obj1.getString(UserData.vGpcode);
                        vMobile_No = obj1.getString(UserData.vMobile_No);
                        vIMEI1 = obj1.getString(UserData.vIMEI1);
                        vIMEI2 = obj1.getString(UserData.vIMEI2);
                        vOffice = obj1.getString(UserData.vOffice);
                        vOfficeID = obj1.getString(UserData.vOfficeID);
                        vDesig = obj1.getString(UserData.vDesig);
                    }

                } else {
                    // Closing here makes onCreate's isFinishing check return before the codes,
                    // which are still null, are used.
                    onBackPressed();
                    Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
                onBackPressed();
            } catch (NullPointerException e) {
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show());
                e.printStackTrace();
                onBackPressed();
            }

        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * Fills the stage spinner with five fixed entries with ids "0" to "4". Id "0" is the prompt
     * row, and Save rejects it as the current stage.
     */
    public void getAllLabels() {

        List<SpinnerObject> list = new ArrayList<>();
        list.add(new SpinnerObject("0", "-ನೀವೆಶನದ ವಸ್ತುಸ್ಥಿತಿ- "));
        list.add(new SpinnerObject("1", "ಗುಡಿಸಲು"));
        list.add(new SpinnerObject("2", "\u0c96\u0cbe\u0cb2\u0cbf \u0cb8\u0cc6\u0cd6\u0c9f\u0ccd"));
        list.add(new SpinnerObject("3", "ಕಚ್ಚಾ ಮನೆ"));
        list.add(new SpinnerObject("4", "ತಳಪಾಯ"));

        ArrayAdapter<SpinnerObject> dataAdapter = new ArrayAdapter<SpinnerObject>(
                VacantSiteActivity.this, android.R.layout.simple_spinner_item, list);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStage.setAdapter(dataAdapter);

    }

    /**
     * Loads the village picker from the stored rows for the current district, taluk and GP.
     * Choosing the prompt row clears the field; any other choice loads that village's
     * beneficiaries into the next picker.
     */
    public void GetDataVillage() {
        try
        {
            List<SpinnerObject> list = getAllLabelsVillage();
            ArrayAdapter<SpinnerObject> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            autoSearchVillage.setAdapter(dataAdapter);
            autoSearchVillage.setOnItemClickListener((parent, arg1, position, arg3) -> {
                vVillage = ((SpinnerObject) parent.getItemAtPosition(position)).getId();
                if(vVillage.equals("0")){
                    autoSearchVillage.setText("");
                }else {
                    GetDataBenf();
                }
            });
        }
        catch(Exception e)
        {
            Toast.makeText(getApplicationContext(), "Error in creating table", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns the distinct village or ward names for the current codes, led by a prompt row with
     * id "0". Each name is both the id and the shown text, so vVillage holds the name itself. It
     * returns null if any step throws.
     */
    public List<SpinnerObject> getAllLabelsVillage() {
        try {
            List<SpinnerObject> labels = new ArrayList<>();
            // Wards are numbered, so they are sorted numerically
            String villageOrOrderQry = "";
            // Cast to an integer, ward names such as "2" and "10" sort as 2 then 10. Plain text
            // order would put "10" before "2".
            if (vGpcode.equals("0")) {
                villageOrOrderQry = "cast(VillageName as int) ASC";
            } else {
                villageOrOrderQry = "VillageName";
            }

            // Closing and reopening the helper here, as most methods do, replaces the shared
            // database field before the query runs.
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();
            Cursor cursor = database.rawQuery("SELECT distinct VillageName FROM " + SqliteDBHelperPhysicalProgress.TABLE_Vacant +" where districtcode=? AND talukcode = ? AND gpcode=?  order by " + villageOrOrderQry,
                    new String[]{vDistrictCode, vTalukCode, vGpcode});

            if (vGpcode.equals("0")) {
                labels.add(new SpinnerObject("0", "--ವಾರ್ಡ  ಅಯ್ಕೆಮಾಡಿ--"));
            } else {
                labels.add(new SpinnerObject("0", "--ಗ್ರಾಮ ಅಯ್ಕೆಮಾಡಿ--"));
            }

            // Moving to first row
            if (cursor.moveToFirst()) {
                do {
                    labels.add(new SpinnerObject(cursor.getString(0), cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return labels;
        }
        catch (Exception ex){
            return null;
        }
    }

    /**
     * Loads the beneficiary picker for the chosen village. A selection takes the text before the
     * first hyphen as the beneficiary code; the prompt "0-…" gives "0", which hides the panel,
     * while other codes load the row through getData.
     */
    public void GetDataBenf() {
        try
        {
            List<SpinnerObject> list = getAllLabelsBenfCode();
            ArrayAdapter<SpinnerObject> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            autoSearchBenfCode.setAdapter(dataAdapter);
            autoSearchBenfCode.setOnItemClickListener((parent, arg1, position, arg3) -> {
                String benfCodeName = ((SpinnerObject) parent.getItemAtPosition(position)).getValue();
                String[] benfCodeArr = benfCodeName.split("-");
                spStage.setSelection(0);
                vBenfCode = benfCodeArr[0];
                if(vBenfCode.equals("0")){
                    layData.setVisibility(View.GONE);
                    autoSearchBenfCode.setText("");
                }else {
                    layData.setVisibility(View.VISIBLE);
                    getData(vBenfCode);
                }
            });
        }
        catch(Exception e)
        {
            Toast.makeText(getApplicationContext(), "Error in creating table", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns the beneficiaries of the chosen village as the row Id with the text "BenfCode -
     * BenfName_Eng", sorted by BenfCode, after a prompt row. It returns null if any step throws.
     */
    public List<SpinnerObject> getAllLabelsBenfCode() {
        try {
            List<SpinnerObject> labels = new ArrayList<>();
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();
            // vVillage is the village name taken from the village picker, so the name is matched
            // against the villagename column.
            Cursor cursor = database.rawQuery("SELECT Id,BenfCode || ' - '|| BenfName_Eng as BenfName FROM " + SqliteDBHelperPhysicalProgress.TABLE_Vacant +" where districtcode=? AND talukcode = ? AND gpcode=? and villagename=? order by BenfCode",
                    new String[]{vDistrictCode, vTalukCode, vGpcode, vVillage});
            labels.add(new SpinnerObject("0", "0-ಫಲಾನುಭವಿಯನ್ನು ಅಯ್ಕೆಮಾಡಿ"));
            // Moving to first row
            if (cursor.moveToFirst()) {
                do {
                    labels.add(new SpinnerObject(cursor.getString(0), cursor.getString(1)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            return labels;
        }
        catch (Exception ex){
            return null;
        }

    }

    /**
     * Returns every stored compare point whose ULat and ULong text is not empty. If parsing
     * throws, the points read before the failing row are still returned.
     */
    public List<LatLng> getCompareLatLngList() {
        List<LatLng> compareLatLngList = new ArrayList<>();
        try {
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();

            Cursor cursor = database.rawQuery("SELECT * FROM "+ SqliteDBHelperPhysicalProgress.TABLE_CompareLatLng, null);
            if (cursor.getCount() > 0) {
                if(cursor.moveToFirst()){
                    do
                    {
                        String latitude = cursor.getString(cursor.getColumnIndexOrThrow("ULat"));
                        String longitude = cursor.getString(cursor.getColumnIndexOrThrow("ULong"));

                        if (! TextUtils.isEmpty(latitude) && ! TextUtils.isEmpty(longitude)) {
                            compareLatLngList.add(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                        }
                    }
                    while(cursor.moveToNext());
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return compareLatLngList;
    }

    /**
     * Walks the compare rows and shows the already-captured alert for the first one within the
     * buffer of the current fix, then stops. For example, with a buffer of 0 turned into 20, a
     * point 15 m away triggers the alert and one 25 m away does not.
     */
    public void getSelectedItems() {
        int vacantSITEBufferMeters = getCompareBufferRangeList();
        if (vacantSITEBufferMeters == 0) { vacantSITEBufferMeters = 20; }
        try {
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();

            Cursor cursor = database.rawQuery("SELECT * FROM "+ SqliteDBHelperPhysicalProgress.TABLE_CompareLatLng, null);
            if (cursor.getCount() > 0) {
                if(cursor.moveToFirst()){
                    do
                    {
                        String latitude = cursor.getString(cursor.getColumnIndexOrThrow("ULat"));
                        String longitude = cursor.getString(cursor.getColumnIndexOrThrow("ULong"));

                        if (! TextUtils.isEmpty(latitude) && ! TextUtils.isEmpty(longitude)) {
                            LatLng vacantSiteLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                            LatLng currentLatLng = new LatLng(currentLat, currentLong);
                            double distance = LatLngUtils.calculateDistance(currentLatLng, vacantSiteLatLng);
                            if (distance <= vacantSITEBufferMeters) {
                                int Vbenfcode =  cursor.getInt(cursor.getColumnIndexOrThrow("BenfCode"));
                                String vbenfname =  cursor.getString(cursor.getColumnIndexOrThrow("BenfName"));
                                String vspousename =  cursor.getString(cursor.getColumnIndexOrThrow("SpouseName"));
                                buildAlert_AlreadyVacantSiteDone(Vbenfcode, vbenfname, vspousename);
                                cursor.close();
                                return;
                            }
                        }
                    }
                    while(cursor.moveToNext());
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads metersBenf from the first compare row only, as the buffer in metres. It returns 0 for
     * an empty table or an error, and every caller then uses 20.
     */
    public int getCompareBufferRangeList() {
        int vacantSITEBufferMeters = 0;
        try {
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();

            Cursor cursor = database.rawQuery("SELECT metersBenf FROM "+ SqliteDBHelperPhysicalProgress.TABLE_CompareLatLng, null);
            if (cursor.getCount() > 0) {
                if(cursor.moveToFirst()){
                    vacantSITEBufferMeters = cursor.getInt(cursor.getColumnIndexOrThrow("metersBenf"));
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return vacantSITEBufferMeters;
    }

    /**
     * Hides the keyboard, then shows the beneficiary only if the row exists and has not been saved
     * yet. A row with UpdatedFlag=1 is reported as already captured and the panel stays hidden.
     */
    public void getData(String vBenfCode) {

        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Objects.requireNonNull throws when no view has focus, so this method relies on being
        // reached from a click or a selection while some view is focused.
        imm.hideSoftInputFromWindow(Objects.requireNonNull(view).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        openHelper.close();
        openHelper = new SqliteDBHelperPhysicalProgress(this);
        database = openHelper.getWritableDatabase();

        Cursor cursorF = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " WHERE BenfCode=? and UpdatedFlag=1", new String[]{vBenfCode});
        if (cursorF.getCount() > 0) {
            Toast.makeText(getApplicationContext(), "ಫೋಟೋವನ್ನು ಈಗಾಗಲೇ ಸೆರೆಹಿಡಿಯಲಾಗಿದೆ", Toast.LENGTH_LONG).show();
            layData.setVisibility(View.GONE);
        } else {
            Cursor cursor = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " WHERE BenfCode=?", new String[]{vBenfCode});
            if (cursor.getCount() > 0) {
                layData.setVisibility(View.VISIBLE);
                showTableValues(vBenfCode);
            } else {
                Toast.makeText(getApplicationContext(), "Record does not exists,Please enter valid " +
                        "benfcode...", Toast.LENGTH_SHORT).show();
                layData.setVisibility(View.GONE);
            }
            cursor.close();
        }

        cursorF.close();

    }

    /**
     * Loads the beneficiary's names, scheme and series year, timer and mobile into the panel and
     * fields. The name fields are drawn later by overlayGeoInformation. It greys out and disables
     * each camera button whose photo flag is already "1".
     */
    public void showTableValues(String VBenfCode) {
        try {
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();
            Cursor cursor = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " WHERE  BenfCode=?", new String[]{VBenfCode});
            String Site_Flag, Present_Flag;
            if (cursor.moveToFirst()) {
                vBenfName = cursor.getString(cursor.getColumnIndexOrThrow("BenfName_Eng"));
                vSpouseName = cursor.getString(cursor.getColumnIndexOrThrow("SpouseName_Eng"));
                vSchemeNameSeriesYear = cursor.getString(cursor.getColumnIndexOrThrow("Scheme")) + " - " + cursor.getString(cursor.getColumnIndexOrThrow("SeriesYear"));

                String benfNameContent = ": " + cursor.getString(cursor.getColumnIndexOrThrow("BenfName_Eng"));
                String SpnsContent = ": " + cursor.getString(cursor.getColumnIndexOrThrow("SpouseName_Eng"));
                String SchemeSeriesnContent = ": " + cursor.getString(cursor.getColumnIndexOrThrow("Scheme")) + " - " + cursor.getString(cursor.getColumnIndexOrThrow("SeriesYear"));
                Site_Flag = cursor.getString(cursor.getColumnIndexOrThrow("S_Flag"));
                Present_Flag = cursor.getString(cursor.getColumnIndexOrThrow("P_Flag"));
                // The stored timer is kept so the capture buttons can forward it to
                // CameraActivity.
                totalTimeInSecs = cursor.getInt(cursor.getColumnIndexOrThrow("totalTimeInSecs"));

                // The four branches cover both photos taken, only the site photo, only the
                // present-house photo, and neither. A flag that is null would throw here, and the
                // catch below shows the exception message.
                if (Site_Flag.equals("1") && Present_Flag.equals("1")) {
                    txtVacan2t.setTextColor(Color.parseColor("#A9A9A9"));
                    txtVacan3t.setTextColor(Color.parseColor("#A9A9A9"));
                    btnSite.setEnabled(false);
                    btnPresent.setEnabled(false);
                    btnSite.setBackgroundResource(R.drawable.camera11);
                    btnPresent.setBackgroundResource(R.drawable.camera11);
                    Toast.makeText(getApplicationContext(), "ಈಗಾಗಲೇ 2 ಫೋಟೋಗಳನ್ನು ಸೆರೆಹಿಡಿಯಲಾಗಿದೆ", Toast.LENGTH_LONG).show();
                } else if (Site_Flag.equals("1")) {
                    txtVacan2t.setTextColor(Color.parseColor("#A9A9A9"));
                    txtVacan3t.setTextColor(Color.parseColor("#000000"));
                    btnSite.setEnabled(false);
                    btnPresent.setEnabled(true);
                    btnSite.setBackgroundResource(R.drawable.camera11);
                    btnPresent.setBackgroundResource(R.drawable.camera);
                    Toast.makeText(getApplicationContext(), "ಈಗಾಗಲೇ 1 ಫೋಟೋ ಸೆರೆಹಿಡಿಯಲಾಗಿದೆ", Toast.LENGTH_LONG).show();
                } else if (Present_Flag.equals("1")) {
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

                String Mobile = cursor.getString(cursor.getColumnIndexOrThrow("Mobile"));

                ((RadioButton) findViewById(R.id.rbuy)).setChecked(true);

                // Stored "0" is shown as an empty field, so the user is asked for the
                // beneficiary's mobile instead of seeing a placeholder.
                txtScheme.setText(SchemeSeriesnContent);
                txtBenfName.setText(benfNameContent);

                if (Mobile.equals("0")) {
                    txtMobile.setText("");
                } else {
                    txtMobile.setText(Mobile);
                }
                txtSpouseName.setText(SpnsContent);
                layData.setVisibility(View.VISIBLE);
            }
            cursor.close();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks for GPS updates at most once a second with no minimum distance, so every fix updates
     * the position, the accuracy and the capture time. Without fine location permission, no
     * updates are requested. The new listener takes the place of the one an earlier call
     * registered, and onDestroy removes it.
     */
    public void InitialiseLocationListener(Context context) {
        // The location dialog appears on every call and stays up until a fix arrives.
        locationDialog.setMessage(getString(R.string.loading_your_location_pls_wait));
        locationDialog.show();
        final float setDist = 0;
        class NewLocationListener implements LocationListener {
            @Override
            public void onLocationChanged(Location location) {
                if (location == null) {
                    return;
                } else {
                    // Any non-null fix closes the waiting dialog, even one with poor accuracy. The
                    // accuracy check happens only when a button is pressed.
                    locationDialog.dismiss();
                    // The fix's own time is formatted as day/month/year with a 12-hour clock and
                    // AM/PM in English, whatever the device language, for the photo stamp.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);
                    String strDate = simpleDateFormat.format(location.getTime());

                    currentLat = location.getLatitude();
                    currentLong = location.getLongitude();

                    accuracy = location.getAccuracy();
                    // Shows accuracy to two decimals, for example 4.8 becomes "4.80". It uses the
                    // device locale, so the decimal separator can differ.
                    txtAccuracy.setText(String.format(Locale.getDefault(),"%.2f", accuracy));
                    gpsTime = strDate;
                }
            }
            @Override
            public void onStatusChanged(String provider, int status,
                                        Bundle extras) {
            }
            @Override
            public void onProviderEnabled(String provider) {
            }
            @Override
            public void onProviderDisabled(String provider) {
            }
        }
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = new NewLocationListener();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            return;
        }
        locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 1000, setDist,
                locationListener);
    }

    /**
     * Removes the GPS listener and closes the helper, so no updates or open database stay behind
     * after the screen goes away.
     */
    @Override
    protected void onDestroy() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (openHelper != null) {
            openHelper.close();
        }
        super.onDestroy();
    }

    /**
     * The action bar's up arrow behaves like back, which also finishes the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Handles the camera result. It takes the photo path and the camera's own position and
     * accuracy, clears and recreates the private Pictures directory, and compresses the photo in
     * the background with the request code kept for the database update.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data != null) {
            try {
                String bitmapFilePath = data.getStringExtra("bitmapFilePath");
                // Replacing the listener's position with the camera's keeps the stored coordinates
                // and the stamped text matched to the moment the photo was taken.
                currentLat = data.getDoubleExtra("currentLat", 0);
                currentLong = data.getDoubleExtra("currentLong", 0);
                accuracy = data.getDoubleExtra("accuracy", 0);
                ImageCompressionAsyncTask imageCompressionAsyncTask = new ImageCompressionAsyncTask(this, requestCode);
                File photoDirectory = getApplicationContext().getDir("Pictures", Context.MODE_PRIVATE);
                // Emptying the directory before each compression leaves only the newest compressed
                // file in it.
                if (photoDirectory.exists()) { deleteDirectory(photoDirectory); }
                photoDirectory.mkdirs();
                imageCompressionAsyncTask.execute(bitmapFilePath, photoDirectory + "/" + APP_IMAGE);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error encountered", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Deletes depth first: the children are removed before their directory, since a directory that
     * still has entries cannot be deleted. A null file listing is skipped.
     */
    private static void deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteDirectory(file);
                }
            }
        }
        dir.delete();
    }


    /**
     * Decodes the compressed file, stamps it, encodes it as PNG and then Base64, and writes the
     * text into the column set that photoRequestCode selects. The row is the one vBenfCode names
     * when compression finishes.
     */
    private void genrateByteDataUsingFile(File imgFile, int photoRequestCode) {
        // The stored capture date is the device time when the image is processed, not the GPS time
        // shown on the overlay.
        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy  hh:mm a", Locale.getDefault());
        String dateNow = formatter.format(currentDate.getTime());

        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        Bitmap finalBitmap = BitmapFactory.decodeFile(String.valueOf(imgFile));
        Bitmap geoInfoOverlay = overlayGeoInformation(finalBitmap);
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        geoInfoOverlay.compress(Bitmap.CompressFormat.PNG, 100, bao);

        byte[] bytes = bao.toByteArray();

        // photoRequestCode is the code the photo was taken with: 200 site, 201 present house, 202
        // beneficiary.
        if (photoRequestCode == PERMISSION_REQUEST_CODE_FOR_Camera_site) {
            // Base64.DEFAULT inserts line breaks into the text. Setting S_Flag=1 and disabling the
            // button keeps a second site photo from being taken for this beneficiary.
            SOImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            txtVacan2t.setTextColor(Color.parseColor("#A9A9A9"));
            btnSite.setEnabled(false);
            btnSite.setBackgroundResource(R.drawable.camera11);
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(VacantSiteActivity.this);
            database = openHelper.getWritableDatabase();
            database.execSQL("UPDATE " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " SET S_Flag=1, Site_outCaptureDate = ?, Site_out = ?,SLat = ?,SLong = ? WHERE BenfCode = ?",
                    new Object[]{dateNow, SOImage, String.valueOf(currentLat), String.valueOf(currentLong), vBenfCode});

        } else if (photoRequestCode == PERMISSION_REQUEST_CODE_FOR_Camera_present) {
            // Same as the site branch, but it fills the present-house columns and P_flag.
            POImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            txtVacan3t.setTextColor(Color.parseColor("#A9A9A9"));
            btnPresent.setEnabled(false);
            btnPresent.setBackgroundResource(R.drawable.camera11);
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(VacantSiteActivity.this);
            database = openHelper.getWritableDatabase();
            database.execSQL("UPDATE " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " SET P_flag=1, P_outCaptureDate = ?, Present_out = ?,PLat = ?,PLong = ? WHERE BenfCode = ?",
                    new Object[]{dateNow, POImage, String.valueOf(currentLat), String.valueOf(currentLong), vBenfCode});

        }else if(photoRequestCode == PERMISSION_REQUEST_CODE_FOR_Camera_photo){
            // The beneficiary photo stores no coordinates. BPFlag becomes 2, the value Save checks
            // for, and the photo button stays enabled.
            BOImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(VacantSiteActivity.this);
            database = openHelper.getWritableDatabase();
            database.execSQL("UPDATE " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " SET BPFlag=2, Benf_Photo_OutCaptureDate = ?, Benf_Photo_Out = ? WHERE BenfCode = ?",
                    new Object[]{dateNow, BOImage, vBenfCode});
        }
    }

    /**
     * Returns a stamped copy of the bitmap. The overlay layout is filled with beneficiary,
     * coordinate and GPS-time text, measured and laid out to exactly the bitmap's size, then drawn
     * onto a canvas backed by the copy.
     */
    private Bitmap overlayGeoInformation(Bitmap originalBitmap) {
        // A mutable copy is needed because a Canvas can only draw onto a mutable bitmap; the
        // decoded original is left unchanged.
        Bitmap geoInfoOverlay = originalBitmap.copy(originalBitmap.getConfig(), true);
        View overlayLayout = LayoutInflater.from(this).inflate(R.layout.overlay_layout, null);
        TextView txtBenfInfo = overlayLayout.findViewById(R.id.txtBenfInfo);
        TextView txtLatitude = overlayLayout.findViewById(R.id.txtLatitude);
        TextView txtLongitude = overlayLayout.findViewById(R.id.txtLongitude);
        TextView txtGPSDateTime = overlayLayout.findViewById(R.id.txtGPSDateTime);
        String benfInfo = vBenfCode + " / " + vBenfName + " / " + vSpouseName + "\n" + vSchemeNameSeriesYear;
        // Six decimals gives roughly decimetre precision, for example 12.9716 becomes
        // "12.971600°".
        String latitude = "Lat " + String.format(Locale.getDefault(), "%.6f", currentLat) + "°";
        String longitude = "Long " + String.format(Locale.getDefault(), "%.6f", currentLong) + "°";
        txtBenfInfo.setText(benfInfo);
        txtLatitude.setText(latitude);
        txtLongitude.setText(longitude);
        txtGPSDateTime.setText(gpsTime);
        overlayLayout.measure(View.MeasureSpec.makeMeasureSpec(geoInfoOverlay.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(geoInfoOverlay.getHeight(), View.MeasureSpec.EXACTLY));
        overlayLayout.layout(0, 0, overlayLayout.getMeasuredWidth(), overlayLayout.getMeasuredHeight());
        overlayLayout.draw(new Canvas(geoInfoOverlay));
        return geoInfoOverlay;
    }

    /**
     * Finishes the activity after the normal back handling. Paths that call this therefore close
     * the screen, including the error paths in getSharedUserData.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Stores the token and continues the chain. A token that is empty or contains "INVALID" shows
     * an error and stops. Otherwise office "7" without a download press fetches the GP list, and
     * all other cases fetch the compare data.
     */
    @Override
    public void onPostResponseSuccessGetToken(@NonNull String tokenType, @NonNull String accessToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        // The fields are assigned before this check, so an invalid token is cleared again below:
        // the download button only tests them for emptiness and would reuse it on the next tap.
        if(accessToken == null || accessToken.equals("") || accessToken.contains("INVALID") || tokenType == null || tokenType.equals("") || tokenType.contains("INVALID")) {
            // Clearing both fields makes the next download press fetch a new token instead of
            // reusing this one.
            this.tokenType = "";
            this.accessToken = "";
            AlertDialog.Builder builder = new AlertDialog.Builder(VacantSiteActivity.this, R.style.MyDialogTheme);
            builder.setTitle(getString(R.string.status))
                    .setMessage(getString(R.string.something_went_wrong_try_again))
                    .setIcon(R.drawable.ic_notifications_black_24dp)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), (dialog, id) -> {dialog.cancel();});
            AlertDialog alert = builder.create();
            alert.show();
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
            dialog.dismiss();
        } else {
            try {
                dialog.show();
                // isClickDownload is what separates the start-up token request, which lists GPs,
                // from a download press, which goes on to compare data.
                if (vOfficeID.equals("7") && !isClickDownload) {
                    backgroundTaskFragment.startBackgroundTask_GetGP(getString(R.string.api_url), tokenType, accessToken, Integer.parseInt(vDistrictCode), Integer.parseInt(vTalukCode));
                } else {
                    backgroundTaskFragment.startBackgroundTask_GetCompareVacantSiteGPSData(getString(R.string.api_url), tokenType, accessToken,
                            Integer.parseInt(vDistrictCode), Integer.parseInt(vTalukCode), Integer.parseInt(vGpcode));
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), ""+e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPreExecuteToken() {
        // No Message
    }

    /**
     * Shows the shared spinner while the GP list loads.
     */
    @Override
    public void onPreExecuteGetGP() {
        dialog.setMessage(getString(R.string.loading_please_wait));
        dialog.show();
    }

    /**
     * An empty reply shows an alert whose OK closes the screen. Otherwise the reply is cached,
     * parsed into GP items sorted by name where possible, and set on the GP dropdown. A parse
     * error shows its message and closes the screen.
     */
    @Override
    public void onPostResponseSuccessGetGP(@NonNull String response) {
        dialog.dismiss();
        if (response.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(getString(R.string.alert)).setMessage(response)
                    .setIcon(R.drawable.ic_error_black_24dp)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), (dialog, id) -> {finish(); dialog.cancel();});
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            try {
                // The raw reply is cached before parsing, so an offline start later can rebuild
                // the same list in onCreate.
                SharedPreferences.Editor editor = getSharedPreferences("shared_preferences", MODE_PRIVATE).edit();
                editor.putString("GP_Resp_data", response);
                editor.apply();

                JSONObject resp = new JSONObject(response);
                JSONArray recordArray = resp.getJSONArray("data");
                Log.d("jsonArray", ""+recordArray);

                List<SpinnerObject> list = new ArrayList<>();

                if (recordArray.length() > 0) {
                    for (int jsonObjectIndex = 0; jsonObjectIndex < recordArray.length(); jsonObjectIndex++) {
                        JSONObject jObject = recordArray.getJSONObject(jsonObjectIndex);
                        SpinnerObject spinner_obj = new SpinnerObject(jObject.getString(GetGP_Response.GPCode),
                                jObject.getString(GetGP_Response.GPName_Kan));
                        list.add(spinner_obj);
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        list.sort(Comparator.comparing(SpinnerObject::getValue));
                    }
                    ArrayAdapter<SpinnerObject> dataAdapter = new ArrayAdapter<SpinnerObject>(this,
                            android.R.layout.simple_list_item_single_choice, list);
                    autoSearchGP.setAdapter(dataAdapter);
                }
            }  catch (Exception ex) {
                ex.printStackTrace();
                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
                builder.setTitle(getString(R.string.alert)).setMessage(ex.getMessage())
                        .setIcon(R.drawable.ic_error_black_24dp)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), (dialog, id) -> {finish(); dialog.cancel();});
                android.app.AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Shows the shared spinner while the compare data loads.
     */
    @Override
    public void onPreExecuteGetCompareData() {
        dialog.setMessage(getString(R.string.loading_please_wait));
        dialog.show();
    }

    /**
     * Refreshes the compare table and then asks for the vacant data. An empty reply starts that
     * request at once and leaves the old compare rows in place. Otherwise the table is cleared and
     * each record inserted, and the request starts after the last insert.
     */
    @Override
    public void onPostResponseSuccessGetCompareData(@NonNull String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optJSONArray returns null when "data" is missing, and the NullPointerException from
            // length() is caught below as a failed download.
            JSONArray recordArray = jsonObject.optJSONArray("data");
            if (recordArray.length() == 0) {
                dialog.show();
                backgroundTaskFragment.startBackgroundTask_GetVacantData(getString(R.string.api_url), tokenType, accessToken,
                        Integer.parseInt(vDistrictCode), Integer.parseInt(vTalukCode), Integer.parseInt(vGpcode));
            } else {
                // truncateCompareTbl also reopens the database, so the inserts below go through
                // the new connection.
                truncateCompareTbl();
                for (int jsonObjectIndex = 0; jsonObjectIndex < recordArray.length(); jsonObjectIndex++) {
                    ITEM_CompareLatLng compareLatLng = new ITEM_CompareLatLng();
                    JSONObject jObj = recordArray.getJSONObject(jsonObjectIndex);
                    compareLatLng.setDistrictCode(jObj.getInt("DistrictCode"));
                    compareLatLng.setBenfCode(jObj.getInt("BenfCode"));
                    compareLatLng.setDistrictName(jObj.getString("DistrictName"));
                    compareLatLng.setTalukName(jObj.getString("TalukName"));
                    compareLatLng.setGPName(jObj.getString("GPName"));
                    compareLatLng.setVillageName(jObj.getString("VillageName"));
                    compareLatLng.setSchemeName(jObj.getString("SchemeName"));
                    compareLatLng.setSeriesName(jObj.getString("SeriesName"));
                    compareLatLng.setBenfName(jObj.getString("BenfName"));
                    compareLatLng.setSpouseName(jObj.getString("SpouseName"));
                    compareLatLng.setULat(jObj.getString("ULat"));
                    compareLatLng.setULong(jObj.getString("ULong"));
                    compareLatLng.setMetersBenf(jObj.getInt("metersBenf"));

                    database.execSQL("INSERT INTO " + SqliteDBHelperPhysicalProgress.TABLE_CompareLatLng +
                            "(DistrictCode, BenfCode, DistrictName, TalukName, GPName, VillageName, SchemeName," +
                            "SeriesName, BenfName, SpouseName, ULat, ULong, metersBenf)" +
                            " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{String.valueOf(compareLatLng.getDistrictCode()), String.valueOf(compareLatLng.getBenfCode()),
                                    compareLatLng.getDistrictName(), compareLatLng.getTalukName(), compareLatLng.getGPName(),
                                    compareLatLng.getVillageName(), compareLatLng.getSchemeName(), compareLatLng.getSeriesName(),
                                    compareLatLng.getBenfName(), compareLatLng.getSpouseName(), compareLatLng.getULat(),
                                    compareLatLng.getULong(), String.valueOf(compareLatLng.getMetersBenf())});
                    // The request starts only after the last record is inserted. For example, with
                    // 3 records it starts after index 2, and exactly one vacant-data request is
                    // made.
                    if (jsonObjectIndex == (recordArray.length() - 1)) {
                        dialog.show();
                        backgroundTaskFragment.startBackgroundTask_GetVacantData(getString(R.string.api_url), tokenType, accessToken,
                                Integer.parseInt(vDistrictCode), Integer.parseInt(vTalukCode), Integer.parseInt(vGpcode));
                    }
                }
            }
        } catch (JSONException | NullPointerException | OutOfMemoryError ex) {
            // The spinner is dismissed here because no further request is started on failure.
            dialog.dismiss();
            buildAlert_Exception();
            ex.printStackTrace();
        }
    }

    @Override
    public void onPreExecuteGetVacantData() {
        dialog.setMessage(getString(R.string.loading_please_wait));
        dialog.show();
    }

    /**
     * Stores the beneficiary rows this device may capture. It first deletes unsaved rows, then
     * updates or inserts each downloaded row whose IMEIs match this device. When every row has
     * matched it shows the village picker; a row that does not match shows the officials-only
     * alert.
     */
    @Override
    public void onPostResponseSuccessGetVacantData(@NonNull String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray recordArray = jsonObject.optJSONArray("data");
            int jsonResponseLength = recordArray.length();
            if (jsonResponseLength == 0) {
                dialog.dismiss();
                buildAlert_NoData();
            } else {
                // Rows already saved with UpdatedFlag=1 survive, so photos and data waiting to be
                // uploaded are not lost when the user downloads again.
                truncateDB();
                int storedRows = 0;
                for (int jsonObjectIndex = 0; jsonObjectIndex < recordArray.length(); jsonObjectIndex++) {
                    ITEM_Vacant vacant = new ITEM_Vacant();
                    JSONObject jObj = recordArray.getJSONObject(jsonObjectIndex);
                    vacant.setSchemeName(jObj.getString("SchemeName"));
                    vacant.setSubschemeName(jObj.getString("SubSchemeName"));
                    vacant.setSeriesName(jObj.getString("SeriesName"));
                    vacant.setSpouseName(jObj.getString("SpouseName"));
                    vacant.setBenfCode(jObj.getString("BenfCode"));
                    vacant.setBenfName(jObj.getString("BenfName"));
                    vacant.setVillageName(jObj.getString("VillageName"));
                    vacant.setF_Flag(jObj.getInt("FFlag"));
                    vacant.setMobile(jObj.getString("Mobile"));
                    vacant.setPDIMEI(jObj.getString("PIMEI"));
                    vacant.setEOIMEI(jObj.getString("EIMEI"));
                    vacant.setEIMEI_PDO(jObj.getString("EIMEI_PDO"));
                    vacant.setuLat(jObj.getDouble("ULat"));
                    vacant.setuLong(jObj.getDouble("ULong"));
                    vacant.setGeoDup(jObj.getInt("GeoDup"));
                    vacant.setBFlag(jObj.getInt("BFlag"));
                    vacant.setTotalTimeInSecs(jObj.getInt("Timer"));
                    // The PDO IMEI is checked first. A device listed as both is treated as PDO.
                    PDO_IMEI = vacant.getEIMEI_PDO();
                    EO_IMEI = vacant.getEOIMEI();
                    if (PDO_IMEI.equals(vIMEI1) || PDO_IMEI.equals(vIMEI2)) {
                        isPDO = true;
                    } else if (EO_IMEI.equals(vIMEI1) || EO_IMEI.equals(vIMEI2)) {
                        isEO = true;
                    } else {
                        isPDO = false;
                        isEO = false;
                    }

                    if (isPDO || isEO) {
                        // Looks the beneficiary up by district and code to decide between updating
                        // and inserting. A kept saved row only gets its BPFlag and GeoDup
                        // refreshed, so its captured photos and flags stay as they are.
                        Cursor cursor = database.rawQuery("SELECT * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " where DistrictCode=? and BenfCode=?",
                                new String[]{vDistrictCode, jObj.getString("BenfCode")});
                        DataCount = cursor.getCount();
                        if (DataCount > 0) {
                            database.execSQL("UPDATE " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " SET  BPFlag=?,GeoDup=?" + " where DistrictCode=? and BenfCode=?",
                                    new Object[]{String.valueOf(vacant.getBFlag()), String.valueOf(vacant.getGeoDup()), vDistrictCode, jObj.getString("BenfCode")});

                        } else {
                            // New rows take the GP code currently selected, not one from the
                            // reply. S_Flag starts as '0', so the site photo has to be captured.
                            database.execSQL("INSERT INTO " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + "(DistrictCode,TalukCode,GPCode,VillageName,Scheme,Subscheme,SeriesYear,BenfCode,BenfName_Eng,SpouseName_Eng,S_Flag,vIMEI,PIMEI,EIMEI,EIMEI_PDO,PFFound,uLat,uLong,Mobile,GeoDup,BPFlag, totalTimeInSecs)" + " VALUES(?,?,?,?,?,?,?,?,?,?,'0',?,?,?,?,?,?,?,?,?,?,?)",
                                    new Object[]{vDistrictCode, vTalukCode, vGpcode, vacant.getVillageName(),
                                            vacant.getSchemeName(), vacant.getSubschemeName(), vacant.getSeriesName(), vacant.getBenfCode(),
                                            vacant.getBenfName(), vacant.getSpouseName(),
                                            vIMEI1, vacant.getPDIMEI(), vacant.getEOIMEI(), vacant.getEIMEI_PDO(), String.valueOf(vacant.getF_Flag()),
                                            String.valueOf(vacant.getuLat()), String.valueOf(vacant.getuLong()), vacant.getMobile(),
                                            String.valueOf(vacant.getGeoDup()), String.valueOf(vacant.getBFlag()), String.valueOf(vacant.getTotalTimeInSecs())});
                        }
                        cursor.close();
                        // storedRows counts only rows that matched this device as PDO or EO. The
                        // village search is shown only when every row in the response matched. For
                        // example, with 5 rows of which 4 match, the count reaches 4, never 5, and
                        // the layout stays hidden.
                        if (++storedRows == jsonResponseLength) {
                            dialog.dismiss();
                            searchLayout.setVisibility(View.VISIBLE);
                            GetDataVillage();
                            getAllLabels();
                        }
                    } else {
                        // The alert's OK leaves the screen, and it is shown for each row that did
                        // not match.
                        buildAlertOnlyOfficialMessage();
                    }
                }
            }

        } catch (JSONException|NullPointerException ex) {
            // Unreadable JSON or a missing "data" array is reported as no data rather than as an
            // error.
            dialog.dismiss();
            buildAlert_NoData();
        } catch (OutOfMemoryError ex) {
            dialog.dismiss();
            buildAlert_Exception();
        }
    }

    /**
     * Any network or server error shows its message, and OK closes the screen, so the user has to
     * reopen it to try again.
     */
    @Override
    public void onPostResponseError(@Nullable String message) {
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(VacantSiteActivity.this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.alert)).setMessage(message)
                .setIcon(R.drawable.ic_error_black_24dp)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {finish(); dialog.cancel();});
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Deletes only the rows not yet saved (UpdatedFlag = 0). The count query only skips the delete
     * when the table is empty.
     */
    public void truncateDB() {
        openHelper.close();
        openHelper = new SqliteDBHelperPhysicalProgress(VacantSiteActivity.this);
        database = openHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM " + SqliteDBHelperPhysicalProgress.TABLE_Vacant, null);
        if (cursor.getCount() > 0) {
            database.execSQL("Delete from " + SqliteDBHelperPhysicalProgress.TABLE_Vacant + " WHERE UpdatedFlag = 0");
        }
        cursor.close();
    }

    /**
     * Deletes every compare row, so the table then holds only the records from the latest
     * non-empty reply.
     */
    public void truncateCompareTbl() {
        openHelper.close();
        openHelper = new SqliteDBHelperPhysicalProgress(VacantSiteActivity.this);
        database = openHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT  * FROM " + SqliteDBHelperPhysicalProgress.TABLE_CompareLatLng, null);
        if (cursor.getCount() > 0) {
            database.execSQL("Delete from " + SqliteDBHelperPhysicalProgress.TABLE_CompareLatLng);
        }
        cursor.close();
    }


    //region OverRidden Methods

    @Override
    public void onPreExecuteVacant() {

    }

    /**
     * Like the other callbacks in this region, it has no body. This screen starts only the token,
     * GP, compare-data and vacant-data tasks.
     */
    @Override
    public void onPostResponseSuccessVacant(String response) {

    }

    @Override
    public void onPreExecuteValidateMobileNum() {

    }

    @Override
    public void onPreExecuteOTP() {

    }

    @Override
    public void onPostResponseSuccessValidateMobileNum(String response) {

    }

    @Override
    public void onPostResponseSuccessSendOTP(String response) {

    }

    @Override
    public void onPreExecuteGetDistrict() {

    }

    @Override
    public void onPostResponseSuccessGetDistrict(String response) {

    }

    @Override
    public void onPreExecuteGetPubProData() {

    }

    @Override
    public void onPostResponseSuccessGetPubProData(String response) {

    }

    @Override
    public void onPreExecuteGetSurveyData() {

    }

    @Override
    public void onPostResponseSuccessGetSurveyData(String response) {

    }

    @Override
    public void onPreExecuteGetProgressData() {

    }

    @Override
    public void onPostResponseSuccessGetProgressData(String response) {

    }

    @Override
    public void onPreExecuteProgress() {

    }

    @Override
    public void onPostResponseSuccessProgress(String response) {

    }

    @Override
    public void onPreExecutePUB_Progress() {

    }

    @Override
    public void onPostResponseSuccessPUB_Progress(String response) {

    }

    @Override
    public void onPreExecuteSurvey() {

    }

    @Override
    public void onPostResponseSuccessSurvey(String response) {

    }

    @Override
    public void onPostResponseSuccess_Validate_OTP(String response) {

    }

    //endregion

    class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * The activity itself, as SiliCompressor needs a Context.
         */
        Context mContext;
        /**
         * Request code of the camera result. It is carried through compression so the finished
         * file reaches the right database columns.
         */
        int mRequestCode;

        /**
         * Called with the activity and the request code that came back with the camera result.
         */
        public ImageCompressionAsyncTask(Context context, int requestCode) {
            mContext = context;
            mRequestCode = requestCode;
        }

        /**
         * Runs off the main thread. params[0] is the source photo path and params[1] the
         * destination path, and the returned string is the compressed file's path.
         */
        @Override
        protected String doInBackground(String... params) {
            return SiliCompressor.with(mContext).compress(params[0], new File(params[1]));

        }

        /**
         * Runs on the main thread, so the bitmap stamping, the button changes and the database
         * update in genrateByteDataUsingFile all happen there.
         */
        @Override
        protected void onPostExecute(String compressedFilePath) {
            File imageFile = new File(compressedFilePath);
            genrateByteDataUsingFile(imageFile, mRequestCode);
        }

    }

    /**
     * Uses the default dialog theme, unlike the other alerts. OK calls onBackPressed and then
     * finish, which closes the screen.
     */
    private void buildAlertOnlyOfficialMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("ಖಾಲಿ ನೀವೆಶನದ ಛಾಯಚಿತ್ರವನ್ನು  ಸೆರೆಹಿಡಿಯಲು PDO ಹಾಗೂ EO ರಿಗೆ ಮಾತ್ರ ಆವಕಾಶ ಮಾಡಲಾಗಿದೆ .\nProvision made only for PDO or EO to capture Vacant site GPS Photograph.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> {onBackPressed(); finish();});
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}

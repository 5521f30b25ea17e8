/*
 * Lets an official download house-construction progress records into a local SQLite table, pick a
 * village and beneficiary from them, choose a construction stage, and, after a GPS distance check,
 * open CompleteProgressActivity with that beneficiary's details. Login data from shared
 * preferences sets the district, taluk and GP codes, the device ids and the office id. Office id
 * "7" must first pick a GP from a list fetched through the headless
 * ValidateBackgroundTaskFragment, while other users work on their own GP. Network work always
 * starts with a token request, and the fragment's callbacks chain into the GP list or the progress
 * download, which updates or inserts one row per beneficiary. The village, beneficiary and stage
 * selectors fill shared fields such as the flags, radius, DataM and coordinates, and the Proceed
 * button reads them together with the latest fix from the location listener.
 */
package com.mellato.indiramane.screens;

import android.Manifest;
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
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.mellato.indiramane.R;
import com.mellato.indiramane.backgroundTasks.ValidateBackgroundTaskFragment;
import com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress;
import com.mellato.indiramane.model.GetGP_Response;
import com.mellato.indiramane.model.ITEM_Progress;
import com.mellato.indiramane.model.SpinnerObject;
import com.mellato.indiramane.model.UserData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.mellato.indiramane.database.SqliteDBHelperPhysicalProgress.TABLE;

/**
 * The screen receives the background fragment's results through BackgroundCallBackInterface. Only
 * the token, GP list, progress-data and error callbacks do any work here; every other callback of
 * the interface has an empty body.
 */
@SuppressWarnings("FieldCanBeLocal")
public class ProgressActivity extends AppCompatActivity implements ValidateBackgroundTaskFragment.BackgroundCallBackInterface {

    SharedPreferences sharedPreferences;
    Button btnProceed, btnDownload, btnSearch;
    /**
     * Cursor field reused by several queries in this class; each place that opens it closes it
     * again after reading the count or the first row.
     */
    Cursor getAllRows;
    protected LocationManager locationManager;
    /**
     * Passed with MINIMUM_TIME_BETWEEN_UPDATES to requestLocationUpdates, so GPS fixes arrive at
     * most once per second and only after at least 1 meter of movement.
     */
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; //1 meters
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // 1 second
    /**
     * The helper and database are closed and reopened before many queries below, so these two
     * fields always point at the most recently opened connection.
     */
    SQLiteOpenHelper openHelper;
    SQLiteDatabase database;
    /**
     * DataCount holds the row count of the latest lookup; RemStage holds the selected stage id, 0
     * for the placeholder and 1 to 4 for the real stages.
     */
    int DataCount, RemStage;
    TextView tvProgress, txtBenfCode, txtSpouseName, txtScheme, alertforInvalidUser, txtSubScheme, txtBenfName, txtGeoBenf,
            txtAlertPhotoCaptured, txtAlertMsg;
    AutoCompleteTextView autoSearchVillage, autoSearchBenfCode;
    AutoCompleteTextView autoSearchGP;
    EditText etBenfCode;
    AlertDialog.Builder builder;
    ProgressDialog dialog;
    Spinner SpStage;
    /**
     * vGpcode "0" means no GP is chosen: office "7" users start from "0" until they pick one, and
     * for other users "0" switches the village search to wards. vVillage and vBenfCode start at
     * "0", the same id the placeholder entries of the selectors use.
     */
    String vDistrictCode, vTalukCode, vGpcode, vGpName, vVillage = "0", vBenfCode = "0";
    /**
     * updData becomes "1" when the chosen stage's server flag is already "1"; updStatus becomes
     * "1" when an EO is let through beyond the allowed radius. They travel to the next screen as
     * "AlreadyOK" and "NotLimit".
     */
    private String updData = "0", updStatus = "0";
    String MOBILE_NUMBER_Shared, OTP, userDATA, vIMEI1, vIMEI2, vMobile_No, vOffice, vOfficeID, vDesig;
    /**
     * MetersBenf is the allowed radius in meters, totalTimeInSecs is passed on unchanged, and
     * DataM picks the distance rule in the Proceed checks; all three are loaded by showTableValues
     * from the beneficiary row.
     */
    public Integer MetersBenf, totalTimeInSecs, DataM = 0;
    /**
     * Beneficiary coordinates read from the local row; they stay 0 until a beneficiary is shown.
     */
    private double uLat = 0, uLong = 0;
    /**
     * Latest fix written by MyLocationListener; Proceed treats a value of 0 in either field as
     * having no fix yet.
     */
    double currentLat = 0, currentLong = 0;
    /**
     * isPDO and isEO are recomputed on each Proceed click by matching device ids; isOffEO marks
     * the office "7" flow; isClickDownload tells the token callback to fetch progress data rather
     * than the GP list.
     */
    boolean isPDO = false, isEO = false, isOffEO = false, Verified_STATUS, isClickDownload = false;
    /**
     * tokenType and accessToken stay empty until a token callback accepts a token; while either is
     * empty, a download click requests a token first. GP_Resp_data is the cached GP list JSON used
     * when offline.
     */
    String tokenType = "", accessToken = "", vBenfName, vSpouseName, vSchemeNameSeriesYear, GP_Resp_data;
    /**
     * The flag strings are "1" when the server marks that stage done. PDO_IMEI and EO_IMEI are
     * compared with the device's vIMEI1 and vIMEI2 to decide the user's role.
     */
    private String F_flag, L_flag, R_Flag, c_flag, PDO_IMEI, EO_IMEI, Mobile;
    TableLayout tblSchemeDetails;
    LinearLayout layData, searchLayout, layProceed;
    ValidateBackgroundTaskFragment backgroundTaskFragment;
    double distToCurr;
    TableRow trSelectGP;
    /**
     * A single final instance is registered for updates and later removed in onDestroy, so the
     * same listener object must be used in both calls.
     */
    private final MyLocationListener locationListener = new MyLocationListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        // requireNonNull throws right away if the theme gives this activity no action bar, instead
        // of failing later on a null.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_name));
        // Keeps the display on while the user waits for a GPS fix and for downloads.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


        // Must run before anything reads vOfficeID, vDistrictCode or the other login fields; on
        // missing or bad login data it calls onBackPressed, which finishes the activity.
        getSharedUserData();
        // Stops setup once getSharedUserData has finished the activity, because the login fields
        // it would have set are then unset.
        if (isFinishing()) {
            return;
        }

        autoSearchGP = findViewById(R.id.autoSearchGP);
        btnDownload = findViewById(R.id.btnDownload);
        autoSearchVillage = findViewById(R.id.autoSearchVillage);
        autoSearchBenfCode = findViewById(R.id.autoSearchBenfCode);
        etBenfCode = findViewById(R.id.etBenfCode);
        btnSearch = findViewById(R.id.btnSearch);

        tvProgress = findViewById(R.id.tvProgress);
        txtBenfCode = findViewById(R.id.txtBenfCode);
        txtScheme = findViewById(R.id.txtScheme);
        txtSubScheme = findViewById(R.id.txtSubScheme);
        txtBenfName = findViewById(R.id.txtBenfName);
        txtSpouseName = findViewById(R.id.txtSpouseName);
        SpStage = findViewById(R.id.SpStage);
        btnProceed = findViewById(R.id.btnProceed);
        alertforInvalidUser = findViewById(R.id.alertforInvalidUser);
        txtGeoBenf = findViewById(R.id.txtGeoBenf);
        txtAlertMsg = findViewById(R.id.txtAlertMsg);
        layProceed = findViewById(R.id.layProceed);
        tblSchemeDetails = findViewById(R.id.tblSchemeDetails);
        searchLayout = findViewById(R.id.searchLayout);
        layData = findViewById(R.id.layData);
        txtAlertPhotoCaptured = findViewById(R.id.txtAlertPhotoCaptured);
        trSelectGP = findViewById(R.id.trSelectGP);


        txtAlertPhotoCaptured.setVisibility(View.GONE);
        tvProgress.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // One progress dialog is shared by all background steps: it is shown before each task and
        // dismissed in the result or error callbacks.
        dialog = new ProgressDialog(this, R.style.CustomDialog);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.loading_please_wait));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(true);
        dialog.setProgress(0);

        // Opens the local table before the GP branch below queries it; later methods close this
        // helper and open a new one before their own queries.
        openHelper = new SqliteDBHelperPhysicalProgress(this);
        database = openHelper.getWritableDatabase();
        // This builder is shared by buildAlert_NoData and buildAlert_Exception, so each of those
        // calls overwrites the settings of the previous one before creating its dialog.
        builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);


        // Back ground process implemented
        FragmentManager fm = getSupportFragmentManager();
        // Looks the fragment up by tag so an instance kept across recreation is reused rather than
        // added twice.
        backgroundTaskFragment = (ValidateBackgroundTaskFragment) fm.findFragmentByTag("headless_fragment_rgrhcl");

        // If the Fragment is non-null, then it is currently being
        // retained across a configuration change.
        if (backgroundTaskFragment == null) {
            backgroundTaskFragment = new ValidateBackgroundTaskFragment();
            fm.beginTransaction().add(backgroundTaskFragment, "headless_fragment_rgrhcl").commit();
        }

        // When a task is still running from before recreation, the dialog is shown again so the
        // pending callback can dismiss it.
        if (backgroundTaskFragment.isTaskExecuting) {
            dialog.show();
        }


        layData.setVisibility(View.GONE);

        // Office id "7" has no GP of its own, so the GP picker row is shown and the GP list has to
        // come from the server or from the cache.
        if (vOfficeID.equals("7")) {
            // The GP has to be selected before downloading the progress data
            isOffEO = true;
            trSelectGP.setVisibility(View.VISIBLE);
            vGpcode = "0";
            autoSearchVillage.setHint(getString(R.string.search_village_name));
            // When online, a token is requested first; because isClickDownload is still false, the
            // token callback then asks for the GP list rather than progress data.
            if (isNetworkAvailable()) {
                dialog.show();
                backgroundTaskFragment.startBackgroundTask_GenerateToken(getString(R.string.api_url));
            } else {
                // When offline, the GP list can only come from the JSON saved by an earlier
                // onPostResponseSuccessGetGP; if nothing was saved, only the internet alert is
                // shown.
                if (GP_Resp_data.isEmpty()) {
                    buildAlert_Internet();
                } else {
                    try {
                        // Expects the same shape that onPostResponseSuccessGetGP saved: an object
                        // with a "data" array whose items carry the GetGP_Response code and name
                        // keys.
                        JSONObject jsonObject = new JSONObject(GP_Resp_data);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        Log.d("jsonArray", "" + jsonArray);
                        List<SpinnerObject> labels = new ArrayList<>();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                labels.add(new SpinnerObject(object.getString(GetGP_Response.GPCode), object.getString(GetGP_Response.GPName_Kan)));
                            }
                            // The list is sorted by display name only on API 24 and above, where
                            // List.sort exists; on older devices it keeps the server's order.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                labels.sort(Comparator.comparing(SpinnerObject::getValue));
                            }
                            ArrayAdapter<SpinnerObject> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels);
                            autoSearchGP.setAdapter(dataAdapter);
                        }
                        // Shown even when the cached list loaded, to tell the user the list may be
                        // old because they are offline.
                        Toast.makeText(this.getApplicationContext(), getString(R.string.internet_not_avail), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // Any failure in the cached JSON falls back to the same internet alert as
                        // having no cache at all.
                        e.printStackTrace();
                        buildAlert_Internet();
                    }
                }
            }
        } else {
            // The GP of the user is used for the local data
            isOffEO = false;
            trSelectGP.setVisibility(View.GONE);
            // For these users vGpcode "0" means rows are matched by district and taluk only and
            // the village search is switched to wards; any other code narrows the query to that
            // GP.
            if(vGpcode!=null && vGpcode.equals("0")) {
                getAllRows = database.rawQuery("SELECT * FROM " + TABLE + " where DistrictCode=? and TalukCode=?", new String[]{vDistrictCode, vTalukCode});
                autoSearchVillage.setHint(getString(R.string.search_by_ward));
            } else {
                getAllRows = database.rawQuery("SELECT * FROM " + TABLE + " where DistrictCode=? and TalukCode=? and GPCode=?", new String[]{vDistrictCode, vTalukCode, vGpcode});
                autoSearchVillage.setHint(getString(R.string.search_by_village));
            }

            // With local rows present the village and stage selectors are filled; without them the
            // search area is hidden and old input is cleared so no stale beneficiary stays on
            // screen.
            if (getAllRows.getCount() > 0) {
                searchLayout.setVisibility(View.VISIBLE);
                GetDataVillage();
                getStage();
                getAllRows.close();
            } else {
                getAllRows.close();
                searchLayout.setVisibility(View.GONE);
                etBenfCode.setText("");
                autoSearchVillage.setText("");
                autoSearchBenfCode.setText("");
            }
        }


        // Every touch opens the full list even with no text typed; returning false lets normal
        // text editing go on.
        autoSearchGP.setOnTouchListener((v, event) -> {
            autoSearchGP.setError(null);
            autoSearchGP.showDropDown();
            return false;
        });
        autoSearchGP.setOnItemClickListener((parent, arg1, position, arg3) -> {
            autoSearchGP.setError(null);
            // Each SpinnerObject carries the GP code as id and the GP name as value; the code is
            // what the queries and the download use.
            vGpcode = ((SpinnerObject) parent.getItemAtPosition(position)).getId();
            vGpName = ((SpinnerObject) parent.getItemAtPosition(position)).getValue();
            Log.d("SeleVal", "vGpcode: " + vGpcode + ", vGpName: " + vGpName);
            // Loads the local rows of the chosen GP; the search area is shown only when some
            // exist, so a GP that was never downloaded shows nothing until the download button is
            // used.
            getAllRows = database.rawQuery("SELECT * FROM " + TABLE + " where DistrictCode=? and TalukCode=? and GPCode=?", new String[]{vDistrictCode, vTalukCode, vGpcode});
            if (getAllRows.getCount() > 0) {
                searchLayout.setVisibility(View.VISIBLE);
                GetDataVillage();
                getStage();
            }
            getAllRows.close();
        });


        autoSearchVillage.setOnTouchListener((v, event) -> {
            autoSearchVillage.showDropDown();
            return false;
        });


        autoSearchBenfCode.setOnTouchListener((v, event) -> {
            autoSearchBenfCode.showDropDown();
            return false;
        });

        // The stage listener sets RemStage and decides whether Proceed is shown, so it must be
        // attached before the user can pick a stage.
        SpStage.setOnItemSelectedListener(new MyOnItemStageSelectedListener());

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Updates are requested unless both location permissions are denied, meaning holding
        // either one is enough to register the GPS listener here.
        if (!(ActivityCompat.checkSelfPermission(ProgressActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ProgressActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
        }

        // To Download the Progress details from server and update in local database
        btnDownload.setOnClickListener(v -> {
            // Clears the search area and any selected beneficiary before a download, because the
            // table is rewritten once the download succeeds.
            searchLayout.setVisibility(View.GONE);
            layData.setVisibility(View.GONE);
            etBenfCode.setText("");
            autoSearchVillage.setText("");
            autoSearchBenfCode.setText("");
            if (isOffEO) {
                // Download is allowed only after a GP is selected
                vGpName = autoSearchGP.getText().toString();
                if (!vGpName.isEmpty() && !vGpcode.equals("0")) {
                    if (isNetworkAvailable()) {
                        dialog.show();
                        // Without a stored token, isClickDownload is set so that the token
                        // callback goes straight on to the progress download instead of reloading
                        // the GP list.
                        if (tokenType.isEmpty() || accessToken.isEmpty()) {
                            isClickDownload = true;
                            backgroundTaskFragment.startBackgroundTask_GenerateToken(getString(R.string.api_url));
                        } else {
                            // The codes are parsed with Integer.parseInt, so a non-numeric
                            // district, taluk or GP code throws NumberFormatException here.
                            backgroundTaskFragment.startBackgroundTask_GetProgressData(getString(R.string.api_url), tokenType, accessToken, Integer.parseInt(vDistrictCode), Integer.parseInt(vTalukCode), Integer.parseInt(vGpcode));
                        }
                    } else {
                        buildAlert_Internet();
                    }
                } else {
                    autoSearchGP.setError(getString(R.string.select_gp));
                }
            } else {
                if (isNetworkAvailable()) {
                    dialog.show();
                    if (tokenType.isEmpty() || accessToken.isEmpty()) {
                        isClickDownload = true;
                        backgroundTaskFragment.startBackgroundTask_GenerateToken(getString(R.string.api_url));
                    } else {
                        backgroundTaskFragment.startBackgroundTask_GetProgressData(getString(R.string.api_url), tokenType, accessToken, Integer.parseInt(vDistrictCode), Integer.parseInt(vTalukCode), Integer.parseInt(vGpcode));
                    }
                } else {
                    // Without internet the already stored local data is shown
                    buildAlert_Internet();
                    // Falls back to whatever rows were stored by an earlier download for this
                    // user's GP.
                    getAllRows = database.rawQuery("SELECT * FROM " + TABLE + " where DistrictCode=? and TalukCode=? and GPCode=?", new String[]{vDistrictCode, vTalukCode, vGpcode});
                    if (getAllRows.getCount() > 0) {
                        searchLayout.setVisibility(View.VISIBLE);
                        GetDataVillage();
                        getStage();
                    }
                    getAllRows.close();
                }
            }
        });

        // To Search the BenfCode manually entered
        btnSearch.setOnClickListener(view -> {
            // "0" is refused along with empty input because it is the id of the placeholder
            // beneficiary entry.
            vBenfCode = etBenfCode.getText().toString();
            Log.d("vBenfCode", "" + vBenfCode);
            if (vBenfCode == null || vBenfCode.isEmpty() || vBenfCode.equals("0")) {
                layData.setVisibility(View.GONE);
                etBenfCode.setError(getString(R.string.invalid_benf_code));
            } else {
                // To hide soft keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Clears the dropdown choice so that the typed code and the picked code never
                // point at different beneficiaries.
                autoSearchBenfCode.setText("");
                // Resetting the stage to the placeholder makes the stage listener recompute
                // RemStage, updData and the Proceed visibility for the new beneficiary.
                SpStage.setSelection(0);
                layData.setVisibility(View.VISIBLE);
                getData(vBenfCode);
            }
        });



        btnProceed.setOnClickListener(arg0 -> {
            // The role comes from the device ids stored with the beneficiary: a match with the PDO
            // id means PDO, a match with the EO id means EO, and any other device is neither. The
            // PDO match is checked first.
            if (PDO_IMEI.equals(vIMEI1) || PDO_IMEI.equals(vIMEI2)) {
                isPDO = true;
                isEO = false;
            } else if (EO_IMEI.equals(vIMEI1) || EO_IMEI.equals(vIMEI2)) {
                isPDO = false;
                isEO = true;
            } else {
                isPDO = false;
                isEO = false;
            }

            Log.d("isEO", "" + isEO);
            Log.d("isPDO", "" + isPDO);


            // A latitude or longitude of exactly 0 is taken as no fix yet; the alert is shown and
            // updates are requested again, and nothing proceeds until a fix arrives.
            if (currentLat == 0 || currentLong == 0) {
                buildAlertNoGPS();
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!(ActivityCompat.checkSelfPermission(ProgressActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ProgressActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MINIMUM_TIME_BETWEEN_UPDATES, MINIMUM_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                }
            } else {

                // No stage selected
                if (RemStage == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.select_the_stage), Toast.LENGTH_SHORT).show();
                }
                // Progress Update to Foundation Stage
                else if (RemStage == 1) {
                    // Only a PDO or an EO device may capture the foundation stage; any other
                    // device gets the alert that sends it back.
                    if (isPDO || isEO) {
                        alertforInvalidUser.setVisibility(View.GONE);
                        Location locationA = new Location("point c");
                        locationA.setLatitude(currentLat);
                        locationA.setLongitude(currentLong);

                        Location locationB = new Location("point d");
                        locationB.setLatitude(uLat);// Benf Lat
                        locationB.setLongitude(uLong);// Benf Long

                        // Location.distanceTo returns the straight-line distance in meters as a
                        // float, which is widened to double here.
                        distToCurr = locationA.distanceTo(locationB);


                        Log.d("distToCurr", distToCurr + " Meters");
                        Log.d("distToCurr", locationA.distanceTo(locationB) / 1000 + " KM");

                        Log.d("currentLat", currentLat + ", currentLong:" + currentLong);
                        Log.d("uLat", uLat + ", uLong:" + uLong);
                        Log.d("MetersBenf", "" + MetersBenf);
                        Log.d("DataM", "" + DataM);

                        // The failure text is the resource string followed directly by the raw
                        // distance, for example the not-in-range text then "72.4".
                        String distance = getString(R.string.not_in_range) + distToCurr;
                        boolean Status_next1 = true;

                        String message = getString(R.string.in_range);

                        // DataM 1, 2 and 4 follow the same rule: within MetersBenf passes, beyond
                        // it passes only for an EO with NotLimit set to "1", and otherwise the
                        // distance is shown in red. DataM 3 passes at any distance, and any other
                        // DataM is refused. Example: MetersBenf 50 and distance 72.4 with DataM 1
                        // shows red for a PDO but lets an EO through.
                        if (DataM == 1 && distToCurr <= MetersBenf) {
                            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
                            txtGeoBenf.setText(message);
                            Status_next1 = false;
                        } else if (DataM == 1 && distToCurr > MetersBenf && isEO) {
                            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
                            txtGeoBenf.setText(message);
                            updStatus = "1";
                            Status_next1 = false;
                        } else if (DataM == 1 && distToCurr > MetersBenf) {
                            txtGeoBenf.setText(distance);
                            txtGeoBenf.setTextColor(Color.parseColor("#ff0000"));
                        } else if (DataM == 2 && distToCurr <= MetersBenf) {
                            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
                            txtGeoBenf.setText(message);
                            Status_next1 = false;
                        } else if (DataM == 2 && distToCurr > MetersBenf && isEO) {
                            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
                            txtGeoBenf.setText(message);
                            updStatus = "1";
                            Status_next1 = false;
                        } else if (DataM == 2 && distToCurr > MetersBenf) {
                            txtGeoBenf.setText(distance);
                            txtGeoBenf.setTextColor(Color.parseColor("#ff0000"));
                        } else if (DataM == 3) {
                            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
                            txtGeoBenf.setText(message);
                            Status_next1 = false;
                        } else if (DataM == 4 && distToCurr <= MetersBenf) {
                            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
                            txtGeoBenf.setText(message);
                            Status_next1 = false;
                        } else if (DataM == 4 && distToCurr > MetersBenf && isEO) {
                            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
                            txtGeoBenf.setText(message);
                            updStatus = "1";
                            Status_next1 = false;
                        } else if (DataM == 4 && distToCurr > MetersBenf) {
                            txtGeoBenf.setText(distance);
                            txtGeoBenf.setTextColor(Color.parseColor("#ff0000"));
                        } else {
                            txtGeoBenf.setText(distance);
                            txtGeoBenf.setTextColor(Color.parseColor("#ff0000"));
                        }

                        // Status_next1 false means the check passed; the next screen gets every
                        // value it needs in the bundle, and this screen finishes so Back does not
                        // return to a stale selection.
                        if (!Status_next1) {
                            Log.d("Status_next1", "Success");
                            Intent intent = new Intent(ProgressActivity.this, CompleteProgressActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("device_id", vIMEI1);
                            bundle.putString("PIMEO", PDO_IMEI);
                            bundle.putString("EIMEO", EO_IMEI);
                            bundle.putInt("Stage", RemStage);
                            bundle.putString("BenfCode", vBenfCode);
                            bundle.putString("vBenfName", vBenfName);
                            bundle.putString("vSpouseName", vSpouseName);
                            bundle.putString("vSchemeNameSeriesYear", vSchemeNameSeriesYear);
                            // updStatus tells the next screen the radius was exceeded by an EO;
                            // updData tells it the stage was already marked done on the server.
                            bundle.putString("NotLimit", String.valueOf(updStatus));
                            bundle.putString("AlreadyOK", String.valueOf(updData));
                            bundle.putString("Mobile", String.valueOf(Mobile));
                            bundle.putString("OTP", OTP);
                            bundle.putInt("MetersBenf", MetersBenf);
                            bundle.putInt("totalTimeInSecs", totalTimeInSecs);
                            bundle.putBoolean("isEO", isEO);
                            bundle.putDouble("uLat", uLat);
                            bundle.putDouble("uLong", uLong);
                            bundle.putInt("DataM", DataM);
                            bundle.putString("F_flag", F_flag);
                            bundle.putString("L_flag", L_flag);
                            bundle.putString("R_Flag", R_Flag);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        buildAlertOnlyOfficialMessage();
                    }
                }
                // Progress Update to Lintel Stage
                else if (RemStage == 2 && F_flag.equals("1")) {
                    alertforInvalidUser.setVisibility(View.GONE);

                    // Checking Foundation Stage Images captured or not
                    openHelper.close();
                    openHelper = new SqliteDBHelperPhysicalProgress(this);
                    database = openHelper.getWritableDatabase();
                    // The earlier stage is RemStage minus one, so lintel (2) looks for a
                    // foundation (1) record of the same beneficiary.
                    int fStage = RemStage - 1;
                    getAllRows = database.rawQuery("SELECT * FROM " + TABLE + " WHERE BenfCode=? and vStage=?", new String[]{vBenfCode, String.valueOf(fStage)});
                    DataCount = getAllRows.getCount();

                    if (DataCount > 0) {
                        // Images are exits
                        if (getAllRows.moveToFirst()) {
                            // Columns 16 and 17 of SELECT * are read by position and parsed as the
                            // earlier stage's latitude and longitude, so any change in the table's
                            // column order changes what is read here.
                            double fLat = Double.parseDouble(getAllRows.getString(16));
                            double fLong = Double.parseDouble(getAllRows.getString(17));
                            Log.d("Flat", fLat + ", Flong:" + fLong);
                            // When the earlier stage was captured locally, the current fix is
                            // compared with that stage's point using MetersBenf only.
                            allowUser_ifExists(fLat, fLong);
                        }
                    } else {
                        // Images are not exit
                        allowUser_notExists(currentLat, currentLong);
                    }
                    getAllRows.close();
                }
                // Progress Update to Roof Stage
                else if (RemStage == 3 && F_flag.equals("1") && L_flag.equals("1")) {
                    alertforInvalidUser.setVisibility(View.GONE);

                    // Checking Lintel Stage Images captured or not
                    openHelper.close();
                    openHelper = new SqliteDBHelperPhysicalProgress(this);
                    database = openHelper.getWritableDatabase();
                    int fStage = RemStage - 1;
                    getAllRows = database.rawQuery("SELECT * FROM " + TABLE + " WHERE BenfCode=? and vStage=?", new String[]{vBenfCode, String.valueOf(fStage)});
                    DataCount = getAllRows.getCount();

                    if (DataCount > 0) {
                        // Images are exits
                        if (getAllRows.moveToFirst()) {
                            allowUser_ifExists(Double.parseDouble(getAllRows.getString(16)), Double.parseDouble(getAllRows.getString(17)));
                        }
                    } else {
                        // Images are not exit
                        allowUser_notExists(currentLat, currentLong);
                    }
                    getAllRows.close();
                }
                // Progress Update to Completion Stage
                else if (RemStage == 4 && F_flag.equals("1") && L_flag.equals("1") && R_Flag.equals("1")) {
                    alertforInvalidUser.setVisibility(View.GONE);

                    // Checking Roof Stage Images captured or not
                    openHelper.close();
                    openHelper = new SqliteDBHelperPhysicalProgress(this);
                    database = openHelper.getWritableDatabase();
                    int fStage = RemStage - 1;
                    getAllRows = database.rawQuery("SELECT * FROM " + TABLE + " WHERE BenfCode=? and vStage=?", new String[]{vBenfCode, String.valueOf(fStage)});
                    DataCount = getAllRows.getCount();

                    if (DataCount > 0) {
                        // Images are exits
                        if (getAllRows.moveToFirst()) {
                            allowUser_ifExists(Double.parseDouble(getAllRows.getString(16)), Double.parseDouble(getAllRows.getString(17)));
                        }
                    } else {
                        // Images are not exit
                        allowUser_notExists(currentLat, currentLong);
                    }
                    getAllRows.close();
                }
                // Progress update is not allowed if previous stage is not completed
                else {
                    // Reached when the earlier flags are not all "1"; each text names the stage
                    // just before the chosen one, and any other stage hides the alert again.
                    alertforInvalidUser.setVisibility(View.VISIBLE);
                    if (RemStage == 2) {
                        alertforInvalidUser.setText("Foundation stage GPS was not done,\nPlease do Foundation stage GPS");
                    } else if (RemStage == 3) {
                        alertforInvalidUser.setText("Lintel Stage GPS was not done,\nPlease do Lintel stage GPS");
                    } else if (RemStage == 4) {
                        alertforInvalidUser.setText("Roof Stage GPS was not done,\nPlease do Roof stage GPS");
                    } else {
                        alertforInvalidUser.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    // To calculate and allow the lintel, roof, completion stage when the images of the previous stage exist
    public void allowUser_ifExists(double fLat, double fLong) {
        String distance, message;
        // Point A is the current GPS fix and point B is the location recorded for the previous
        // stage, so the distance measures how far the user is from where that stage was captured.
        Location locationA = new Location("point c");
        locationA.setLatitude(currentLat);
        locationA.setLongitude(currentLong);

        Location locationB = new Location("point d");
        locationB.setLatitude(fLat);// Previous stage Latitude
        locationB.setLongitude(fLong);// Previous stage Longitude

        double distance1 = locationA.distanceTo(locationB);

        distance = getString(R.string.not_in_range) + distance1;
        message = getString(R.string.in_range);
        boolean Status_next2 = true;

        Log.d("distToCurr", distance1 + " Meters");
        Log.d("distToCurr", locationA.distanceTo(locationB) / 1000 + " KM");

        Log.d("Flat", fLat + ", Flong:" + fLong);
        // Unlike the beneficiary check, DataM is ignored here: within MetersBenf passes, beyond it
        // passes only for an EO with NotLimit "1". Example: MetersBenf 30 and distance 12.5 passes
        // for anyone, while 45.0 passes only for an EO.
        if (distance1 <= MetersBenf) {
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(message);
            Status_next2 = false;
        } else if (distance1 > MetersBenf && isEO) {
            updStatus = "1";
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(message);
            Status_next2 = false;
        } else if (distance1 > MetersBenf) {
            txtGeoBenf.setText(distance);
            txtGeoBenf.setTextColor(Color.parseColor("#ff0000"));
        } else {
            // Reached only when the distance is neither at most nor above MetersBenf; the user is
            // then let through without any text being set.
            Status_next2 = false;
        }

        // The extras match the foundation branch exactly, with Stage carrying the current RemStage
        // so the next screen knows which stage is being captured.
        if (!Status_next2) {
            Log.d("Status_next2", "Success");
            Intent intent = new Intent(ProgressActivity.this, CompleteProgressActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("device_id", vIMEI1);
            bundle.putString("PIMEO", PDO_IMEI);
            bundle.putString("EIMEO", EO_IMEI);
            bundle.putInt("Stage", RemStage);
            bundle.putString("BenfCode", vBenfCode);
            bundle.putString("vBenfName", vBenfName);
            bundle.putString("vSpouseName", vSpouseName);
            bundle.putString("vSchemeNameSeriesYear", vSchemeNameSeriesYear);
            bundle.putString("NotLimit", String.valueOf(updStatus));
            bundle.putString("AlreadyOK", String.valueOf(updData));
            bundle.putString("Mobile", String.valueOf(Mobile));
            bundle.putString("OTP", OTP);
            bundle.putInt("MetersBenf", MetersBenf);
            bundle.putInt("totalTimeInSecs", totalTimeInSecs);
            bundle.putBoolean("isEO", isEO);
            bundle.putDouble("uLat", uLat);
            bundle.putDouble("uLong", uLong);
            bundle.putInt("DataM", DataM);
            bundle.putString("F_flag", F_flag);
            bundle.putString("L_flag", L_flag);
            bundle.putString("R_Flag", R_Flag);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    // To calculate and allow the lintel, roof, completion stage when the images of the previous stage do not exist
    public void allowUser_notExists(double lat, double lng) {
        String distance, message;
        // lat and lng come from the callers as the current fix; the comparison point is the
        // beneficiary location loaded by showTableValues.
        Log.d("allowUse", uLat + "," + uLong);
        Log.d("Flat1", lat + ", Flong:" + lng);

        Location locationA = new Location("point c");
        locationA.setLatitude(lat);
        locationA.setLongitude(lng);

        Location locationB = new Location("point d");
        locationB.setLatitude(uLat);// Benf Lat
        locationB.setLongitude(uLong);// Benf Long

        double distance2 = locationA.distanceTo(locationB);
        Log.d("distToCurr", distance2 + " Meters");
        Log.d("distToCurr", locationA.distanceTo(locationB) / 1000 + " KM");

        distance = getString(R.string.not_in_range) + distance2;
        boolean Status_next3 = true;
        message = getString(R.string.in_range);

        // To calculate and check if the distance between benf lat long and current lat long is within
        // the range based on with columns DataM & metersbenf
        Log.d("MetersBenf", MetersBenf + "");
        // Same DataM table as the foundation check in Proceed, with one difference: a DataM
        // outside 1 to 4 falls to the final else and lets the user through, whereas the foundation
        // branch refuses it.
        if (DataM == 1 && distance2 <= MetersBenf) {
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(message);
            Status_next3 = false;
        } else if (DataM == 1 && distance2 > MetersBenf && isEO) {
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(message);
            updStatus = "1";
            Status_next3 = false;
        } else if (DataM == 1 && distance2 > MetersBenf) {
            txtGeoBenf.setText(distance);
            txtGeoBenf.setTextColor(Color.parseColor("#ff0000"));
        } else if (DataM == 2 && distance2 <= MetersBenf) {
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(message);
            Status_next3 = false;
        } else if (DataM == 2 && distance2 > MetersBenf && isEO) {

            // An EO is allowed beyond the radius, and NotLimit "1" records that fact for the next
            // screen.
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(message);
            updStatus = "1";
            Status_next3 = false;
        } else if (DataM == 2 && distance2 > MetersBenf) {
            txtGeoBenf.setText(distance);
            txtGeoBenf.setTextColor(Color.parseColor("#ff0000"));
        } else if (DataM == 3) {
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(message);
            Status_next3 = false;
        } else if (DataM == 4 && distance2 <= MetersBenf) {
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(message);
            Status_next3 = false;
        } else if (DataM == 4 && distance2 > MetersBenf && isEO) {
            txtGeoBenf.setTextColor(Color.parseColor("#0000ff"));
            txtGeoBenf.setText(message);
            updStatus = "1";
            Status_next3 = false;
        } else if (DataM == 4 && distance2 > MetersBenf) {
            txtGeoBenf.setText(distance);
            txtGeoBenf.setTextColor(Color.parseColor("#ff0000"));
        } else {
            Status_next3 = false;
        }

        // On success the same bundle keys are sent as in the other two checks, and the activity
        // finishes so it is rebuilt fresh on return.
        if (!Status_next3) {
            Log.d("Status_next3", "Success");
            Intent intent = new Intent(ProgressActivity.this, CompleteProgressActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("device_id", vIMEI1);
            bundle.putString("PIMEO", PDO_IMEI);
            bundle.putString("EIMEO", EO_IMEI);
            bundle.putInt("Stage", RemStage);
            bundle.putString("BenfCode", vBenfCode);
            bundle.putString("vBenfName", vBenfName);
            bundle.putString("vSpouseName", vSpouseName);
            bundle.putString("vSchemeNameSeriesYear", vSchemeNameSeriesYear);
            bundle.putString("NotLimit", String.valueOf(updStatus));
            bundle.putString("AlreadyOK", String.valueOf(updData));
            bundle.putString("Mobile", String.valueOf(Mobile));
            bundle.putString("OTP", OTP);
            bundle.putInt("MetersBenf", MetersBenf);
            bundle.putInt("totalTimeInSecs", totalTimeInSecs);
            bundle.putBoolean("isEO", isEO);
            bundle.putDouble("uLat", uLat);
            bundle.putDouble("uLong", uLong);
            bundle.putInt("DataM", DataM);
            bundle.putString("F_flag", F_flag);
            bundle.putString("L_flag", L_flag);
            bundle.putString("R_Flag", R_Flag);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    // To check if network/internet is available or not
    private boolean isNetworkAvailable() {
        // Answers from the active network only: no active network gives false, and an active one
        // counts only while it reports itself connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // To display alert when internet is not available
    private void buildAlert_Internet() {
        // Builds a new builder on each call, unlike buildAlert_NoData and buildAlert_Exception,
        // which reuse the shared builder field.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.internet_not_avail))
                .setMessage(getString(R.string.switch_on_internet))
                .setIcon(R.drawable.ic_error_black_24dp)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog1, id) -> dialog1.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    // To display alert when no data found from server
    private void buildAlert_NoData() {
        // Used when the progress download returns an empty "data" array or a response that cannot
        // be parsed.
        builder.setTitle(getString(R.string.status))
                .setMessage(getString(R.string.no_data_found_for_gps))
                .setIcon(R.drawable.ic_notifications_black_24dp)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog1, id) -> dialog1.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }


    // To display alert when out of memory exception
    private void buildAlert_Exception() {
        // Used for the OutOfMemoryError caught while storing a downloaded batch.
        builder.setTitle(getString(R.string.status))
                .setMessage(R.string.something_went_wrong_try_again)
                .setIcon(R.drawable.ic_notifications_black_24dp)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog1, id) -> dialog1.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    // To get the current Latitude and Longitude
    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // Only writes the two fields; the Proceed handler reads them on the next click, so a
            // fix that arrives later is used on the next try.
            currentLat = location.getLatitude();
            currentLong = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            // Only informs the user; the last stored coordinates are kept, so Proceed can still
            // use an older fix.
            Toast.makeText(ProgressActivity.this, "Provider disabled by the user. GPS turned off",
                    Toast.LENGTH_LONG).show();
        }
    }


    // Alert displayed when Latitude and Longitude data is 0
    public void buildAlertNoGPS() {
        // The OK button only closes the dialog; the Proceed handler re-registers for GPS updates
        // after showing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressActivity.this, R.style.MyDialogTheme);
        builder.setTitle("GPS Alert").setMessage("Could not get your Location. \nPlease make sure the GPS is Switched ON and try again!...")
                .setIcon(R.drawable.ic_notifications_black_24dp)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog1, id) -> dialog1.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Alert displayed when other officials other than PDO and EO captures Foundation Stage
    private void buildAlertOnlyOfficialMessage() {
        // Pressing OK leaves the screen through onBackPressed, which already finishes the
        // activity.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ProgressActivity.this);
        builder1.setMessage("ತಳಪಾಯ ಹಂತದ ಛಾಯಚಿತ್ರವನ್ನು  ಸೆರೆಹಿಡಿಯಲು PDO ಹಾಗೂ EO ರಿಗೆ ಮಾತ್ರ ಆವಕಾಶ ಮಾಡಲಾಗಿದೆ .\nProvision made only for PDO or EO to capture Foundation stage GPS Photograph.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog12, id) -> {
                    onBackPressed();
                    finish();
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    // Implementing ValidateBackgroundTaskFragment.BackgroundCallBackInterface
    // onPreExecuteToken() implemented to execute activities before executing background process of generating token
    @Override
    public void onPreExecuteToken() {
        // Shows the shared dialog; it is dismissed in the token error path or after the download
        // or GP list that follows.
        dialog.show();
    }

    // onPostResponseSuccessGetToken() implemented to execute activities after executing background process of generating token
    @Override
    public void onPostResponseSuccessGetToken(String tokenType1, String accessToken1) {
        // A token is rejected if it is null, empty or contains "INVALID"; only a valid one is kept.
        if (accessToken1 == null || accessToken1.equals("") || accessToken1.contains("INVALID") || tokenType1 == null || tokenType1.equals("") || tokenType1.contains("INVALID")) {
            // The dialog is closed only on rejection; on success it stays up while the chained GP
            // or progress request runs.
            dialog.dismiss();
            AlertDialog alert = new AlertDialog.Builder(this, R.style.MyDialogTheme).setTitle(getString(R.string.status))
                    .setMessage(getString(R.string.something_went_wrong_try_again))
                    .setIcon(R.drawable.ic_notifications_black_24dp)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> dialogInterface.cancel()).create();
            alert.show();
            // getButton returns the button only after show, which is why the text size is set
            // after the dialog is displayed.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);
        } else {
            // Storing the token lets later download clicks skip the token request and call the
            // progress download directly.
            tokenType = tokenType1;
            accessToken = accessToken1;
            try {
                // Office "7" with no pending download click needs the GP list first; every other
                // case, including a click made while no token was stored, goes straight to the
                // progress download.
                if (vOfficeID.equalsIgnoreCase("7") && !isClickDownload) {
                    backgroundTaskFragment.startBackgroundTask_GetGP(getString(R.string.api_url), tokenType1, accessToken1, Integer.parseInt(vDistrictCode), Integer.parseInt(vTalukCode));
                } else {
                    // vGpcode must already hold a numeric code here; for office "7" the download
                    // button guarantees this before requesting a token.
                    backgroundTaskFragment.startBackgroundTask_GetProgressData(getString(R.string.api_url), tokenType, accessToken, Integer.parseInt(vDistrictCode), Integer.parseInt(vTalukCode), Integer.parseInt(vGpcode));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this.getApplicationContext(), "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPostResponseError(String result) {
        // Closes whatever background step was running and shows the fragment's error text as it
        // is.
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(ProgressActivity.this, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.alert)).setMessage(result)
                .setIcon(R.drawable.ic_error_black_24dp)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }
    // Implementing ValidateBackgroundTaskFragment.BackgroundCallBackInterface
    // onPreExecuteGetProgressData() implemented to execute activities before executing background process of downloading the progress details from server
    @Override
    public void onPreExecuteGetProgressData() {
        dialog.show();
    }

    // onPostResponseSuccessGetProgressData() implemented to execute activities after executing background process of downloading the progress details from server
    @Override
    public void onPostResponseSuccessGetProgressData(String result) {
        try {
            //JSON Parsing of data
            JSONObject jsonObject = new JSONObject(result);

            // optJSONArray gives null when "data" is missing or not an array; the length call then
            // throws NullPointerException, which the catch below turns into the no-data alert.
            JSONArray jsonArray = jsonObject.optJSONArray("data");

            int jsonArraycount = jsonArray.length();
            if (jsonArraycount == 0) {
                dialog.dismiss();
                buildAlert_NoData();
            } else {
                // Before any row is written, every local row with UpdatedFlag 0 is deleted, so
                // only rows updated locally survive the new download and receive the server values
                // through the update path.
                truncateDB();
                int num = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    ITEM_Progress gp = new ITEM_Progress();

                    JSONObject object = jsonArray.getJSONObject(i);
                    gp.setSchemeName(object.getString("SchemeName"));
                    gp.setSubschemeName(object.getString("SubSchemeName"));
                    gp.setSeriesName(object.getString("SeriesName"));
                    gp.setSpouseName(object.getString("SpouseName"));
                    gp.setBenfCode(object.getString("BenfCode"));
                    gp.setBenfName(object.getString("BenfName"));
                    gp.setVillageName(object.getString("VillageName"));
                    gp.setF_Flag(object.getInt("FFlag"));
                    gp.setL_Flag(object.getInt("LFlag"));
                    gp.setR_Flag(object.getInt("RFlag"));
                    gp.setC_Flag(object.getInt("CFlag"));
                    gp.setT_flag(object.getInt("TFlag"));
                    gp.setMobile(object.getString("Mobile"));
                    gp.setPDIMEI(object.getString("PIMEI"));
                    gp.setEOIMEI(object.getString("EIMEI"));
                    gp.setEIMEI_PDO(object.getString("EIMEI_PDO"));
                    gp.setuLat(object.getDouble("ULat"));
                    gp.setuLong(object.getDouble("ULong"));
                    gp.setBenfmeters(object.getInt("BenfMeters"));
                    gp.setTotalTimeInSecs(object.getInt("Timer"));
                    gp.setDatam(object.getInt("Datam"));

                    // The existence check matches on district and beneficiary code only, so a
                    // surviving row is updated in place rather than inserted a second time.
                    String benfcode = object.getString("BenfCode");
                    Cursor cursor = database.rawQuery("SELECT  Districtcode,BenfCode,F_Flag,L_flag,R_flag,C_Flag,T_Flag,BenfMeters, totalTimeInSecs,Datam,Ulat,ULong FROM " + TABLE + " where DistrictCode=? and BenfCode=?", new String[]{vDistrictCode, object.getString("BenfCode")});

                    DataCount = cursor.getCount();
                    if (DataCount > 0) {
                        // The update touches only the server-owned fields: the stage flags,
                        // radius, timer, DataM, device ids, coordinates and mobile; names and GP
                        // stay as stored.
                        database.execSQL("UPDATE " + TABLE + " SET  Mobile=?"
                                + ",F_Flag=?"
                                + ",L_flag= ?"
                                + ",R_flag=?"
                                + ",C_Flag=?"
                                + ",T_Flag= ?"
                                + ",BenfMeters=?"
                                + ", totalTimeInSecs=?"
                                + ",Datam=?"
                                + ",PIMEI=?"
                                + ", EIMEI=?"
                                + ", EIMEI_PDO=?"
                                + ", Ulat=?"
                                + ",ULong=?"
                                + " where DistrictCode=? and BenfCode=?",
                                new Object[]{gp.getMobile(),
                                        String.valueOf(gp.getF_Flag()),
                                        String.valueOf(gp.getL_Flag()),
                                        String.valueOf(gp.getR_Flag()),
                                        String.valueOf(gp.getC_Flag()),
                                        String.valueOf(gp.getT_flag()),
                                        String.valueOf(gp.getBenfmeters()),
                                        String.valueOf(gp.getTotalTimeInSecs()),
                                        String.valueOf(gp.getDatam()),
                                        gp.getPDIMEI(),
                                        gp.getEOIMEI(),
                                        gp.getEIMEI_PDO(),
                                        String.valueOf(gp.getuLat()),
                                        String.valueOf(gp.getuLong()),
                                        vDistrictCode, benfcode});
                    }
                    // A new row takes its district, taluk and GP from the user's current codes,
                    // its device id from vIMEI1, and a literal '0' for FFlag.
                    if (DataCount == 0) {
                        // No Data. Insert new Row.
                        database.execSQL("INSERT INTO " + TABLE + "(DistrictCode,TalukCode,GPCode,VillageName,Scheme,Subscheme,SeriesYear,BenfCode,BenfName_Eng,SpouseName_Eng,FFlag,vIMEI,PIMEI,EIMEI,EIMEI_PDO,F_Flag,L_Flag,R_Flag,C_Flag,T_Flag,uLat,uLong,BenfMeters, totalTimeInSecs,DataM,Mobile)" +
                                " VALUES(?,?,?,?,?,?,?,?,?,?,'0',?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{vDistrictCode, vTalukCode, vGpcode, gp.getVillageName(), gp.getSchemeName(), gp.getSubschemeName(), gp.getSeriesName(), gp.getBenfCode(), gp.getBenfName(), gp.getSpouseName(), vIMEI1,
                                        gp.getPDIMEI(),
                                        gp.getEOIMEI(),
                                        gp.getEIMEI_PDO(),
                                        String.valueOf(gp.getF_Flag()),
                                        String.valueOf(gp.getL_Flag()),
                                        String.valueOf(gp.getR_Flag()),
                                        String.valueOf(gp.getC_Flag()),
                                        String.valueOf(gp.getT_flag()),
                                        String.valueOf(gp.getuLat()),
                                        String.valueOf(gp.getuLong()), String.valueOf(gp.getBenfmeters()), String.valueOf(gp.getTotalTimeInSecs()), String.valueOf(gp.getDatam()), gp.getMobile()});
                    }
                    // When this record names the device as EO, its EO and PDO ids are remembered
                    // so the role check can match them before a beneficiary is opened.
                    if (gp.getEOIMEI().equals(vIMEI1) || gp.getEOIMEI().equals(vIMEI2)) {
                        EO_IMEI = gp.getEOIMEI();
                        PDO_IMEI = gp.getEIMEI_PDO();
                        Log.d("IMEI", "EO_IMEI: " + EO_IMEI + "PDO_IMEI: " + PDO_IMEI);
                    }
                    cursor.close();
                    // num counts processed rows; when it reaches the array length after the last
                    // row, the dialog is closed and the selectors are rebuilt from the refreshed
                    // table. Example: a 3-item array refreshes the screen right after the third
                    // row.
                    num = num + 1;
                    Log.d("num", "" + num);
                    if (num == jsonArraycount) {
                        dialog.dismiss();
                        searchLayout.setVisibility(View.VISIBLE);
                        GetDataVillage();
                        getStage();
                    }
                }
            }
        } catch (JSONException | NullPointerException e) {
            // A parse failure part way through leaves the rows already written in the table and
            // reports no data.
            dialog.dismiss();
            buildAlert_NoData();
            e.printStackTrace();
            Log.d("exception", "" + e.getMessage());
        } catch (OutOfMemoryError e) {
            dialog.dismiss();
            buildAlert_Exception();
            e.printStackTrace();
            Log.d("exception", "" + e.getMessage());
        }
    }

    // Implementing ValidateBackgroundTaskFragment.BackgroundCallBackInterface
    // onPreExecuteGetGP() implemented to execute activities before executing background process of downloading the GP details from server
    @Override
    public void onPreExecuteGetGP() {
        dialog.show();
    }

    // onPostResponseSuccessGetGP() implemented to execute activities after executing background process of downloading the GP details from server
    @Override
    public void onPostResponseSuccessGetGP(String result) {
        dialog.dismiss();
        // An empty response shows an alert with an empty message, and OK closes the whole screen
        // because office "7" cannot work without a GP list.
        if (result.isEmpty()) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ProgressActivity.this, R.style.MyDialogTheme);
            dlgAlert.setTitle(getString(R.string.alert))
                    .setMessage(result)
                    .setIcon(R.drawable.ic_error_black_24dp)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        finish();
                        dialog.cancel();
                    });
            AlertDialog alert = dlgAlert.create();
            alert.show();
        } else {
            try {
                // Saving the raw response lets onCreate build the GP list from it later when no
                // network is available.
                SharedPreferences.Editor editor = getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).edit();
                editor.putString("GP_Resp_data", result);
                editor.apply(); //apply will commit the edits in a background thread

                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                Log.d("jsonArray", "" + jsonArray);
                List<SpinnerObject> labels = new ArrayList<>();
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        labels.add(new SpinnerObject(object.getString(GetGP_Response.GPCode), object.getString(GetGP_Response.GPName_Kan)));
                    }
                    // The same ordering rule as the offline path in onCreate: sorted by name only
                    // on API 24 and above.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        labels.sort(Comparator.comparing(SpinnerObject::getValue));
                    }
                    ArrayAdapter<SpinnerObject> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, labels);
                    autoSearchGP.setAdapter(dataAdapter);
                }
            } catch (Exception e) {
                // Any error in parsing or building the list shows its message, and OK closes the
                // screen.
                e.printStackTrace();
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ProgressActivity.this, R.style.MyDialogTheme);
                dlgAlert.setTitle(getString(R.string.alert))
                        .setMessage(e.getMessage())
                        .setIcon(R.drawable.ic_error_black_24dp)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            finish();
                            dialog.cancel();
                        });
                AlertDialog alert = dlgAlert.create();
                alert.show();
            }
        }
    }

    // Remaining callbacks of ValidateBackgroundTaskFragment.BackgroundCallBackInterface are not used on this screen

    @Override
    public void onPreExecuteSurvey() {

    }

    @Override
    public void onPostResponseSuccessSurvey(String result) {
    }

    @Override
    public void onPreExecuteVacant() {
    }

    @Override
    public void onPostResponseSuccessVacant(String result) {
    }

    @Override
    public void onPreExecuteGetSurveyData() {
    }

    @Override
    public void onPostResponseSuccessGetSurveyData(String result) {
    }

    @Override
    public void onPreExecuteGetVacantData() {
    }

    @Override
    public void onPostResponseSuccessGetVacantData(String result) {
    }

    @Override
    public void onPreExecuteGetDistrict() {
    }

    @Override
    public void onPostResponseSuccessGetDistrict(String result) {
    }

    @Override
    public void onPreExecuteGetCompareData() {
    }

    @Override
    public void onPostResponseSuccessGetCompareData(String result) {
    }

    @Override
    public void onPostResponseSuccess_Validate_OTP(String result) {
    }

    @Override
    public void onPreExecuteGetPubProData() {
    }

    @Override
    public void onPostResponseSuccessGetPubProData(String result) {
    }

    @Override
    public void onPreExecuteProgress() {
    }

    @Override
    public void onPostResponseSuccessProgress(String result) {
    }

    @Override
    public void onPreExecutePUB_Progress() {
    }

    @Override
    public void onPostResponseSuccessPUB_Progress(String result) {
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

    /**
     * Rebuilds the village dropdown from the local table and attaches the listener that loads
     * beneficiaries once a real village is picked; it is called after every successful local
     * lookup or download.
     */
    public void GetDataVillage() {
        try {
            List<SpinnerObject> labels = getAllLabelsVillage();
            Log.d("Village_labels", "labels" + labels);
            // Creating adapter for spinner
            ArrayAdapter<SpinnerObject> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            autoSearchVillage.setAdapter(dataAdapter);

            autoSearchVillage.setOnItemClickListener((parent, arg1, position, arg3) -> {
                // The placeholder entry has id "0", so picking it clears the text instead of
                // querying beneficiaries.
                vVillage = ((SpinnerObject) parent.getItemAtPosition(position)).getId();
                if (vVillage.equals("0")) {
                    autoSearchVillage.setText("");
                } else {
                    GetDataBenf();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error in creating table", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the placeholder first, then each distinct village stored for the current district,
     * taluk and GP, or null if the query throws.
     */
    public List<SpinnerObject> getAllLabelsVillage() {
        Log.d("Dist_Code", "" + vDistrictCode);
        Log.d("Taluk_Code", "" + vTalukCode);
        Log.d("GP_Code", "" + vGpcode);
        try {
            List<SpinnerObject> labels = new ArrayList<>();

            String str = "";
            // With GP "0" the names are wards and are cast to int for numeric order, so "2" sorts
            // before "10"; plain text order would put "10" first.
            if (vGpcode.equals("0"))
                str = "cast(VillageName as int) ASC";
            else str = "VillageName";

            Log.d("str", "labels, " + str);

            // Reopens the database before querying, the same pattern used by the other lookups
            // here.
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();

            Cursor cursor = database.rawQuery("SELECT distinct VillageName FROM " + TABLE + " where districtcode=? AND talukcode = ? AND gpcode=?  order by " + str, new String[]{vDistrictCode, vTalukCode, vGpcode});
            if (vGpcode.equals("0"))
                labels.add(new SpinnerObject("0", "--ವಾರ್ಡ  ಅಯ್ಕೆಮಾಡಿ--"));
            else labels.add(new SpinnerObject("0", "--ಗ್ರಾಮ ಅಯ್ಕೆಮಾಡಿ--"));
            if (cursor.moveToFirst()) {
                do {
                    // The village name is used as both id and label, and the id becomes vVillage
                    // for the beneficiary query.
                    labels.add(new SpinnerObject(cursor.getString(0), cursor.getString(0)));
                } while (cursor.moveToNext());
            }
            cursor.close();
            Log.d("Village_labels", "labels" + labels);
            return labels;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(e.getMessage(), "error");
        }
        return null;
    }

    /**
     * Builds the beneficiary dropdown for the selected village; picking an entry loads that
     * beneficiary's record and resets the stage choice.
     */
    public void GetDataBenf() {
        try {
            List<SpinnerObject> labels = getAllLabelsBenfCode();

            // Creating adapter for spinner
            ArrayAdapter<SpinnerObject> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);

            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            autoSearchBenfCode.setAdapter(dataAdapter);

            autoSearchBenfCode.setOnItemClickListener((parent, arg1, position, arg3) -> {
                // Labels have the form code, " - ", name; the code is taken as the text before the
                // first hyphen, and the placeholder "0-..." yields "0".
                String vBenfC = ((SpinnerObject) parent.getItemAtPosition(position)).getValue();
                String[] parts = vBenfC.split("-");
                // Resets the stage first so the stage listener recomputes its state for the newly
                // picked beneficiary.
                SpStage.setSelection(0);
                vBenfCode = parts[0];
                Log.d("vBenfCode", "" + vBenfCode);
                if (vBenfCode.equals("0")) {
                    layData.setVisibility(View.GONE);
                    autoSearchBenfCode.setText("");
                } else {
                    etBenfCode.setText("");
                    layData.setVisibility(View.VISIBLE);
                    getData(vBenfCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error in creating table", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the placeholder followed by the beneficiaries of vVillage in code order, or null if
     * the query throws.
     */
    public List<SpinnerObject> getAllLabelsBenfCode() {
        try {
            List<SpinnerObject> labels = new ArrayList<>();
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();

            // Beneficiaries of the selected village without captured location or remarks
            Cursor cursor = database.rawQuery("SELECT Id,BenfCode || ' - '|| BenfName_Eng as BenfName FROM " + TABLE
                    + " where districtcode=? AND talukcode = ? AND gpcode=?"
                    + " and villagename=?  and FLat is null and FLong is null and " +
                    "RecRemarksText is null order by BenfCode", new String[]{vDistrictCode, vTalukCode, vGpcode, vVillage});

            // The placeholder label starts with "0-" so that splitting the label on the hyphen in
            // GetDataBenf gives the code "0".
            labels.add(new SpinnerObject("0", "0-ಫಲಾನುಭವಿಯನ್ನು ಅಯ್ಕೆಮಾಡಿ"));
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // The id is the row Id while the label carries the beneficiary code;
                    // GetDataBenf reads the code from the label, not the id.
                    labels.add(new SpinnerObject(cursor.getString(0), cursor.getString(1)));
                } while (cursor.moveToNext());
            }
            cursor.close();

            // returning labels
            return labels;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(e.getMessage(), "error");
        }
        return null;
    }

    /**
     * First refuses a beneficiary with any locally updated row, then shows the record only if the
     * code exists in this district; the fields Proceed needs are loaded only by the final
     * showTableValues call.
     */
    public void getData(String vBenfCode) {
        openHelper.close();
        openHelper = new SqliteDBHelperPhysicalProgress(this);
        database = openHelper.getWritableDatabase();
        // A row with UpdatedFlag 1 means a capture was already stored on this device, so the data
        // panel stays hidden.
        getAllRows = database.rawQuery("SELECT * FROM " + TABLE + " WHERE DistrictCode =? and BenfCode=? and UpdatedFlag = 1", new String[]{vDistrictCode, vBenfCode});
        DataCount = getAllRows.getCount();
        getAllRows.close();
        if (DataCount > 0) {
            Log.d("Entered", "DataCount = " + DataCount);
            txtAlertPhotoCaptured.setVisibility(View.VISIBLE);
            txtAlertPhotoCaptured.setText(getString(R.string.photo_already_captured));
            layData.setVisibility(View.GONE);
        } else {
            txtAlertPhotoCaptured.setVisibility(View.GONE);
            // The existence check is limited to the user's district, so a code from another
            // district shows the not-found toast.
            Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE + " WHERE DistrictCode =? and BenfCode=?", new String[]{vDistrictCode, vBenfCode});
            if (cursor.getCount() > 0) {
                layData.setVisibility(View.VISIBLE);
                showTableValues(vBenfCode);
            } else {
                Toast.makeText(getApplicationContext(), "Record does not exists,Please enter valid benfcode...", Toast.LENGTH_SHORT).show();
                layData.setVisibility(View.GONE);
            }
            cursor.close();
        }
    }

    /**
     * Copies the first row for the beneficiary code into the labels and into the shared fields
     * used by the stage listener and by Proceed; any failure is shown as a toast and leaves the
     * earlier values in place.
     */
    public void showTableValues(String value) {
        try {
            // To hide soft keyboard
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(this);
            database = openHelper.getWritableDatabase();

            // Select All Query
            Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE + " WHERE  BenfCode=?", new String[]{value});

            // The first matching row is shown
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                String vBenfCodeS = ": " + cursor.getString(cursor.getColumnIndexOrThrow("BenfCode"));
                String vBenfNameS = ": " + cursor.getString(cursor.getColumnIndexOrThrow("BenfName_Eng"));
                String vSpouseNameS = ": " + cursor.getString(cursor.getColumnIndexOrThrow("SpouseName_Eng"));

                vBenfName = cursor.getString(cursor.getColumnIndexOrThrow("BenfName_Eng"));
                vSpouseName = cursor.getString(cursor.getColumnIndexOrThrow("SpouseName_Eng"));
                vSchemeNameSeriesYear = cursor.getString(cursor.getColumnIndexOrThrow("Scheme")) + " - " + cursor.getString(cursor.getColumnIndexOrThrow("SeriesYear"));

                String vSchemeS = ": " + cursor.getString(cursor.getColumnIndexOrThrow("Scheme")) + " - " + cursor.getString(cursor.getColumnIndexOrThrow("SeriesYear"));
                String vSubSchemeS = ": " + cursor.getString(cursor.getColumnIndexOrThrow("Subscheme"));

                // These device ids replace any set during the download, so the role check uses the
                // ones stored with this beneficiary.
                EO_IMEI = cursor.getString(cursor.getColumnIndexOrThrow("EIMEI"));
                PDO_IMEI = cursor.getString(cursor.getColumnIndexOrThrow("EIMEI_PDO"));

                // The stage flags are kept as strings and compared with "1" by the stage listener
                // and by the Proceed checks.
                F_flag = cursor.getString(cursor.getColumnIndexOrThrow("F_Flag"));
                L_flag = cursor.getString(cursor.getColumnIndexOrThrow("L_Flag"));
                R_Flag = cursor.getString(cursor.getColumnIndexOrThrow("R_Flag"));
                c_flag = cursor.getString(cursor.getColumnIndexOrThrow("C_Flag"));
                // Integer.parseInt throws on a null or non-numeric column; the catch then shows
                // the message and keeps the previous values.
                MetersBenf = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("BenfMeters")));
                totalTimeInSecs = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("totalTimeInSecs")));
                DataM = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("DataM")));
                // The coordinates are parsed as float and then widened to double, so only about
                // seven significant digits of the stored text are kept.
                uLat = Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("ULat")));
                uLong = Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("Ulong")));
                Mobile = cursor.getString(cursor.getColumnIndexOrThrow("Mobile"));

                txtSpouseName.setText(vSpouseNameS);
                txtBenfName.setText(vBenfNameS);
                txtBenfCode.setText(vBenfCodeS);
                txtScheme.setText(vSchemeS);
                txtSubScheme.setText(vSubSchemeS);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the stage selector with a placeholder of id "0" and four stages of ids "1" to "4"; the
     * stage listener parses the id into RemStage, so these ids must stay numeric.
     */
    public void getStage() {
        List<SpinnerObject> labels = new ArrayList<>();
        labels.add(new SpinnerObject("0", "-- ಹಂತವನ್ನು ಅಯ್ಕೆಮಾಡಿ --"));
        labels.add(new SpinnerObject("1", "ತಳಪಾಯ"));
        labels.add(new SpinnerObject("2", "ಗೋಡೆ"));
        labels.add(new SpinnerObject("3", "ಛಾವಣಿ"));
        labels.add(new SpinnerObject("4", "ಪೂರ್ಣ"));

        // Creating adapter for spinner
        ArrayAdapter<SpinnerObject> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        SpStage.setAdapter(dataAdapter);
    }

    /**
     * Loads the login record only when the mobile number, the verified status and the user data
     * keys are all present; in every failing case it shows an error toast and calls onBackPressed,
     * which finishes the activity.
     */
    public void getSharedUserData() {
        sharedPreferences = getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("MOBILE_NUMBER") && sharedPreferences.contains("Verified_STATUS") && sharedPreferences.contains("userDATA")) {
            MOBILE_NUMBER_Shared = sharedPreferences.getString("MOBILE_NUMBER", "");
            Verified_STATUS = sharedPreferences.getBoolean("Verified_STATUS", false);
            userDATA = sharedPreferences.getString("userDATA", "");
            OTP = sharedPreferences.getString("OTP", "");
            // Defaults to an empty string, which onCreate reads as having no cached GP list.
            GP_Resp_data = sharedPreferences.getString("GP_Resp_data", "");

            Log.d("mobile_Shared", "mobileNum: " + MOBILE_NUMBER_Shared);
            Log.d("userDATA", "" + userDATA);
            try {
                JSONObject jsonObject = new JSONObject(userDATA);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                Log.d("response_jsonArray", "" + jsonArray);
                int count = jsonArray.length();
                if (count != 0) {
                    Log.d("response_Count", "" + count);
                    // Each item of the "data" array overwrites the same fields, so with several
                    // items the last one wins.
                    for (int i = 0; i < count; i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Log.d("response_object", "" + object);

                        vDistrictCode = object.getString(UserData.vDistrictCode);
                        vTalukCode = object.getString(UserData.vTalukCode);
                        vGpcode = object.getString(UserData.vGpcode);
                        vMobile_No = object.getString(UserData.vMobile_No);
                        vIMEI1 = object.getString(UserData.vIMEI1);
                        vIMEI2 = object.getString(UserData.vIMEI2);

                        vOffice = object.getString(UserData.vOffice);
                        vOfficeID = object.getString(UserData.vOfficeID);
                        vDesig = object.getString(UserData.vDesig);

                        Log.d("vDistrictCode", "" + vDistrictCode);
                        Log.d("vTalukCode", "" + vTalukCode);
                        Log.d("vGpcode", "" + vGpcode);
                        Log.d("vMobile_No", "" + vMobile_No);
                        Log.d("vIMEI1", "" + vIMEI1);
                        Log.d("vIMEI2", "" + vIMEI2);
                        Log.d("vOffice", "" + vOffice);
                        Log.d("vOfficeID", "" + vOfficeID);
                        Log.d("vDesig", "" + vDesig);
                    }
                } else {
                    // An empty "data" array is treated the same as a parse error: a toast and a
                    // return to the previous screen.
                    onBackPressed();
                    Toast.makeText(this.getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(this.getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
                onBackPressed();
                e.printStackTrace();
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            } catch (NullPointerException e) {
                // The toast is posted through runOnUiThread, unlike the other failure branches,
                // which show it directly.
                runOnUiThread(() -> Toast.makeText(this.getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show());
                e.printStackTrace();
                e.printStackTrace();
                Log.e("NullPointerException", "" + e.getMessage());
                onBackPressed();
            }
        } else {
            Toast.makeText(this.getApplicationContext(), getString(R.string.error_500), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * Deletes every row with UpdatedFlag 0 when the table is not empty; rows with UpdatedFlag 1
     * are kept so locally captured progress survives a new download.
     */
    public void truncateDB() {
        openHelper.close();
        openHelper = new SqliteDBHelperPhysicalProgress(this);
        database = openHelper.getWritableDatabase();

        // Select All Query
        Cursor cursor = database.rawQuery("SELECT  * FROM " + TABLE, null);
        // The count check only skips the delete on an empty table, where it would remove nothing
        // anyway.
        if (cursor.getCount() > 0)
            database.execSQL("Delete from " + TABLE + " WHERE UpdatedFlag = 0");
        cursor.close();

    }


    @Override
    public void onBackPressed() {
        // finish is called after the default handling, so this activity is closed even when other
        // code calls this method directly, as getSharedUserData and the alerts do.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance that onCreate and Proceed registered, so no fixes
        // reach a destroyed activity.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow behaves exactly like Back, closing the screen.
        onBackPressed();
        return true;
    }

    /**
     * Runs on each stage pick: it records RemStage, sets updData from the server flags, and shows
     * Proceed only when the stage is real, not captured on this device, and not already marked
     * done by the server.
     */
    public class MyOnItemStageSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            SpinnerObject stageObj = (SpinnerObject) SpStage.getSelectedItem();
            String vStageId = stageObj.getId();

            // The spinner ids are "0" to "4", so RemStage always lands in that range.
            RemStage = Integer.parseInt(vStageId);
            alertforInvalidUser.setVisibility(View.GONE);
            openHelper.close();
            openHelper = new SqliteDBHelperPhysicalProgress(getApplicationContext());
            database = openHelper.getWritableDatabase();

            // updData is "1" when the picked stage's own flag is "1"; for example stage "2" with
            // L_flag "1" gives "1".
            if ((vStageId.equals("1") && F_flag.equals("1"))
                    || (vStageId.equals("2") && L_flag.equals("1"))
                    || (vStageId.equals("3") && R_Flag.equals("1"))
                    || (vStageId.equals("4") && c_flag.equals("1"))) {
                updData = "1";
            } else {
                updData = "0";
            }
            Log.d("updData", "" + updData);
            Log.d("asd", "" + vStageId);
            Log.d("F_flag", "" + F_flag);
            Log.d("L_flag", "" + L_flag);
            Log.d("R_Flag", "" + R_Flag);
            Log.d("c_flag", "" + c_flag);

            // Looks for a capture of this exact stage already stored on the device for the
            // beneficiary.
            getAllRows = database.rawQuery("SELECT * FROM " + TABLE + " WHERE BenfCode=? and vStage=? and UpdatedFlag = 1", new String[]{vBenfCode, String.valueOf(RemStage)});
            DataCount = getAllRows.getCount();
            getAllRows.close();
            // Checks in order: a local capture, then the placeholder, then a server flag of "1"
            // for the stage; only when none applies is Proceed shown, with the messages cleared.
            if (DataCount > 0) {
                Log.d("Entered", "DataCount = " + DataCount);
                btnProceed.setVisibility(View.GONE);
                txtGeoBenf.setText("");
                txtAlertMsg.setVisibility(View.VISIBLE);
                txtAlertMsg.setText(getString(R.string.photo_already_captured));
            } else if (vStageId.equals("0")) {
                btnProceed.setVisibility(View.GONE);
                txtGeoBenf.setText("");
                txtAlertMsg.setVisibility(View.VISIBLE);
                txtAlertMsg.setText(getString(R.string.select_stage));
            } else if (vStageId.equals("1") && F_flag.equals("1")) {
                txtAlertMsg.setVisibility(View.VISIBLE);
                txtAlertMsg.setText(getString(R.string.photo_already_captured_and_ok));
                btnProceed.setVisibility(View.GONE);
                txtGeoBenf.setText("");
            } else if (vStageId.equals("2") && L_flag.equals("1")) {
                txtAlertMsg.setVisibility(View.VISIBLE);
                txtAlertMsg.setText(getString(R.string.photo_already_captured_and_ok));
                btnProceed.setVisibility(View.GONE);
                txtGeoBenf.setText("");
            } else if (vStageId.equals("3") && R_Flag.equals("1")) {
                txtAlertMsg.setVisibility(View.VISIBLE);
                txtAlertMsg.setText(getString(R.string.photo_already_captured_and_ok));
                btnProceed.setVisibility(View.GONE);
                txtGeoBenf.setText("");
            } else if (vStageId.equals("4") && c_flag.equals("1")) {
                txtAlertMsg.setVisibility(View.VISIBLE);
                btnProceed.setVisibility(View.GONE);
                txtAlertMsg.setText(getString(R.string.photo_already_captured_and_ok));
                txtGeoBenf.setText("");
            } else {
                // This is the only branch that shows Proceed, so a stage that is blocked in any
                // way above never reaches the distance checks.
                btnProceed.setVisibility(View.VISIBLE);
                txtAlertMsg.setText("");
                txtGeoBenf.setText("");
                txtAlertMsg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView arg0) {
        }
    }
}

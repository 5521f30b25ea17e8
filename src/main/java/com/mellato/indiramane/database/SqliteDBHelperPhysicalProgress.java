/*
 * Creates and owns a local SQLite file, Physicalprogress.db, that holds five independent tables.
 * SQLiteOpenHelper runs onCreate once, on the first getReadableDatabase or getWritableDatabase
 * call when the file does not exist yet. The two progress tables share identical columns, and the
 * survey and vacant-site tables differ only slightly, while the compare table keeps a short row of
 * names, coordinates and a meter count per beneficiary. When DATABASE_VERSION rises, onUpgrade
 * drops all five tables, discarding their stored rows.
 */
package com.mellato.indiramane.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Has no query methods of its own; it only supplies the schema and the table name fields.
 */
public class SqliteDBHelperPhysicalProgress extends SQLiteOpenHelper  {
    private static final String DATABASE_NAME = "Physicalprogress.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of an existing
     * file.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * These name fields are mutable, but the CREATE strings below are built from them once, at
     * class initialisation, so reassigning a name later does not change the DDL.
     */
    public static String TABLE = "Physical_TABLE";
    public static String TABLE_PUB = "PUB_Physical_TABLE";
    public static String TABLE_Survey = "Survey_TABLE";
    public static String TABLE_Vacant = "Vacant_TABLE";
    public static String TABLE_CompareLatLng="CompareLatLng_TABLE";
    /**
     * ID INTEGER PRIMARY KEY aliases the rowid, so an insert that leaves ID out gets the next id
     * automatically. BenfName_Eng and SpouseName_Eng are declared without a type, so SQLite gives
     * them no type affinity and keeps values as stored. Most integer columns default to 0 when an
     * insert omits them, while text columns default to NULL.
     */
    static String CREATE_TABLE = "CREATE TABLE IF  NOT EXISTS " + TABLE
            + " (ID INTEGER PRIMARY KEY, DistrictCode INTEGER Default 0,"
            + "TalukCode INTEGER Default 0,"
            + "GPCode INTEGER Default 0,"
            + "VillageName TEXT,"
            + "Scheme TEXT,"
            + "Subscheme TEXT,"
            + "SeriesYear TEXT,"
            + "BenfCode INTEGER Default 0,"
            + "BenfName_Eng,"
            + "SpouseName_Eng,"
            + "F_Flag Integer Default 0,"
            + "L_Flag Integer Default 0,"
            + "R_Flag Integer Default 0,"
            + "C_Flag Integer Default 0,"
            + "T_Flag Integer Default 0,"
            + "FLat TEXT,"
            + "FLong TEXT,"
            + "FO_OImage Text,"
            + "FO_OImageCaptureDate Text,"
            + "FFlag Integer Default 0,"
            + "FI_Inside Text,"
            + "vIMEI Text,"
            + "vStage Integer Default 0,"
            + "Rec Text,"
            + "RecRemarks Integer Default 0,"
            + "RecRemarksText Text,"
            + "PIMEI Text,"
            + "EIMEI Text, "
            + "EIMEI_PDO Text,"
            + "ULat Text,"
            + "Ulong Text,"
            + "BenfMeters Integer Default 0, "
            + "totalTimeInSecs Integer Default 0,"
            + "DataM Integer Default 0,"
            + "UPFlag Integer Default 0,"
            + "Acr Text,"
            + "StageL Integer Default 0,"
            + "StageR Integer Default 0,"
            + "StageF Integer Default 0,"
            + "AlreadyOK Integer Default 0,"
            + "NotLimit Integer Default 0,"
            + "Mobile Text,"
            + "Mobile_PDO Text,"
            + "Email Text, "
            + "OTP Text, "
            + "UpdatedFlag Integer Default 0"
            + ");";

    /**
     * Has exactly the same columns as CREATE_TABLE, only under TABLE_PUB, so a row can move
     * between the two tables column for column.
     */
    static String CREATE_TABLE_PUB = "CREATE TABLE IF  NOT EXISTS " + TABLE_PUB
            + " (ID INTEGER PRIMARY KEY, DistrictCode INTEGER Default 0,"
            + "TalukCode INTEGER Default 0,"
            + "GPCode INTEGER Default 0,"
            + "VillageName TEXT,"
            + "Scheme TEXT,"
            + "Subscheme TEXT,"
            + "SeriesYear TEXT,"
            + "BenfCode INTEGER Default 0,"
            + "BenfName_Eng,"
            + "SpouseName_Eng,"
            + "F_Flag Integer Default 0,"
            + "L_Flag Integer Default 0,"
            + "R_Flag Integer Default 0,"
            + "C_Flag Integer Default 0,"
            + "T_Flag Integer Default 0,"
            + "FLat TEXT,"
            + "FLong TEXT,"
            + "FO_OImage Text,"
            + "FO_OImageCaptureDate Text,"
            + "FFlag Integer Default 0,"
            + "FI_Inside Text,"
            + "vIMEI Text,"
            + "vStage Integer Default 0,"
            + "Rec Text,"
            + "RecRemarks Integer Default 0,"
            + "RecRemarksText Text,"
            + "PIMEI Text,"
            + "EIMEI Text, "
            + "EIMEI_PDO Text,"
            + "ULat Text,"
            + "Ulong Text,"
            + "BenfMeters Integer Default 0, "
            + "totalTimeInSecs Integer Default 0,"
            + "DataM Integer Default 0,"
            + "UPFlag Integer Default 0,"
            + "Acr Text,"
            + "StageL Integer Default 0,"
            + "StageR Integer Default 0,"
            + "StageF Integer Default 0,"
            + "AlreadyOK Integer Default 0,"
            + "NotLimit Integer Default 0,"
            + "Mobile Text,"
            + "Mobile_PDO Text,"
            + "Email Text, "
            + "OTP Text, "
            + "UpdatedFlag Integer Default 0"
            + ");";

    /**
     * Unlike every other table here, DistrictCode has no default, so an insert that omits it
     * stores NULL rather than 0. The table also has no Mobile column, only Mobile_PDO.
     */
    static String CREATE_TABLE_Survey = "CREATE TABLE IF  NOT EXISTS " + TABLE_Survey
            + " (ID INTEGER PRIMARY KEY, DistrictCode INTEGER,"
            + "TalukCode INTEGER Default 0,"
            + "GPCode INTEGER Default 0,"
            + "VillageName TEXT,"
            + "Scheme TEXT,"
            + "Subscheme TEXT,"
            + "SeriesYear TEXT,"
            + "BenfCode INTEGER Default 0,"
            + "BenfName_Eng TEXT,"
            + "SpouseName_Eng TEXT,"
            + "S_Flag Integer Default 0,"
            + "SLat TEXT,"
            + "SLong TEXT,"
            + "Site_out Text, "
            + "Site_outCaptureDate Text,"
            + "Site_in Text,"
            + "P_Flag Integer  Default 0,"
            + "PLat Text,"
            + "Plong Text,"
            + "Present_in Text,"
            + "Present_out Text, "
            + "P_outCaptureDate Text,"
            + "vIMEI Text,"
            + "PIMEI Text,"
            + "EIMEI Text,"
            + "EIMEI_PDO Text,"
            + "ULat Text,"
            + "Ulong Text,"
            + "PFFound Integer Default 0,"
            + "PFStatus Integer Default 0, "
            + "Mobile_PDO TEXT,"
            + "totalTimeInSecs Integer Default 0,"
            + "UPFlag Integer Default 0,"
            + "GeoDup Integer Default 0,"
            + "Email Text,"

            + "Benf_Photo_In Text,"
            + "Benf_Photo_Out Text, "
            + "Benf_Photo_OutCaptureDate Text,"
            + "BPFlag Integer Default 0, "

            + "OTP Text, "
            + "UpdatedFlag Integer Default 0"
            + ");";
    /**
     * Matches the survey table except that DistrictCode defaults to 0 and a Mobile column is added
     * before Mobile_PDO, so a query written for one table can fail on the other if it names
     * Mobile.
     */
    static String CREATE_TABLE_Vacant = "CREATE TABLE IF  NOT EXISTS " + TABLE_Vacant
            + " (ID INTEGER PRIMARY KEY, DistrictCode INTEGER Default 0,"
            + "TalukCode INTEGER Default 0,"
            + "GPCode INTEGER Default 0,"
            + "VillageName TEXT,"
            + "Scheme TEXT,"
            + "Subscheme TEXT,"
            + "SeriesYear TEXT,"
            + "BenfCode INTEGER Default 0,"
            + "BenfName_Eng TEXT,"
            + "SpouseName_Eng TEXT,"
            + "S_Flag Integer Default 0,"
            + "SLat TEXT,"
            + "SLong TEXT,"
            + "Site_out Text, "
            + "Site_outCaptureDate Text,"
            + "Site_in Text,"
            + "P_Flag Integer Default 0,"
            + "PLat Text,"
            + "Plong Text,"
            + "Present_in Text,"
            + "Present_out Text, "
            + "P_outCaptureDate Text,"
            + "vIMEI Text,"
            + "PIMEI Text,"
            + "EIMEI Text, "
            + "EIMEI_PDO Text,"
            + "ULat Text,"
            + "Ulong Text,"
            + "PFFound Integer Default 0,"
            + "PFStatus Integer Default 0,"
            + "Mobile Text,"
            + "Mobile_PDO Text,"
            + "totalTimeInSecs Integer Default 0,"
            + "UPFlag Integer Default 0,"
            + "GeoDup Integer Default 0,"
            + "Email Text,"

            + "Benf_Photo_In Text,"
            + "Benf_Photo_Out Text, "
            + "Benf_Photo_OutCaptureDate Text,"
            + "BPFlag Integer Default 0, "

            + "OTP Text, "
            + "UpdatedFlag Integer Default 0"
            + ");";

    /**
     * Holds readable names instead of codes for most places, plus ULat and ULong as text and
     * metersBenf as an integer that defaults to 0.
     */
    static String CREATE_TABLE_CompareLatLng = "CREATE TABLE IF  NOT EXISTS " + TABLE_CompareLatLng
            + " (ID INTEGER PRIMARY KEY, DistrictCode INTEGER Default 0,"
            + "BenfCode INTEGER Default 0,"
            + "DistrictName TEXT,"
            + "TalukName TEXT,"
            + "GPName TEXT,"
            + "VillageName TEXT,"
            + "SchemeName TEXT,"
            + "SeriesName TEXT,"
            + "BenfName TEXT,"
            + "SpouseName TEXT,"
            + "ULat TEXT,"
            + "ULong TEXT,"
            + "metersBenf Integer Default 0"
            + ");";

    /**
     * Stored on construction; no method of this class reads it.
     */
    Context ctx;
    public SqliteDBHelperPhysicalProgress(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = context;
    }
    // Creating tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables have no foreign keys between them, so the creation order does not matter, and
        // IF NOT EXISTS makes a repeated statement harmless on a database that already has the
        // table.
        db.execSQL(CREATE_TABLE);
        Log.i("Note", TABLE + " Table Created");

        db.execSQL(CREATE_TABLE_PUB);
        Log.i("Note", TABLE_PUB + " Table Created");

        db.execSQL(CREATE_TABLE_Survey);
        Log.i("Note", TABLE_Survey + " Table Created");

        db.execSQL(CREATE_TABLE_Vacant);
        Log.i("Note", TABLE_Vacant + " Table Created");

        db.execSQL(CREATE_TABLE_CompareLatLng);
        Log.i("Note", TABLE_CompareLatLng + " Table Created");
    }
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping with IF EXISTS succeeds even when a table is already gone, so each of the five
        // statements runs whether or not an earlier one found its table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUB);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Survey);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Vacant);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CompareLatLng);


        // Logged once after all five drops, whatever the old and new version numbers are.
        Log.i("Note", "Table Upgraded");
    }
}

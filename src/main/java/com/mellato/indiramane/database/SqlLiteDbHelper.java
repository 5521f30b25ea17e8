/*
 * Reads a prepackaged SQLite file, master.sqlite, that ships in the app's assets. openDataBase
 * copies the asset into the app's databases directory when no file is there, then opens and closes
 * it once, and getAllLabelsDistrict then queries RGH_District. Call order matters: if
 * getAllLabelsDistrict runs first, the helper creates an empty master.sqlite, the query fails and
 * an empty list comes back, and openDataBase later sees the file as present and skips the copy.
 */
package com.mellato.indiramane.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mellato.indiramane.model.SpinnerObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SqlLiteDbHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "master.sqlite";
    private static final String DB_PATH_SUFFIX = "/databases/";

    public static String District_Tbl = "RGH_District";
	public static String DistrictCode = "DistrictCode";
    public static String DistrictName_Eng = "DistrictName_Eng";
    public static String DistrictName_Kan = "DistrictName_Kan";

    Context ctx;



	public SqlLiteDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = context;
	}
 	/**
 	 * Both lifecycle hooks are empty, so no table is created or changed here and every table comes
 	 * from the copied asset.
 	 */
 	@Override
	public void onCreate(SQLiteDatabase db) {

	}
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
    /**
     * Returns one SpinnerObject per district row, holding the code and the English name and sorted
     * by English name. Any exception is printed and the rows gathered so far are returned.
     */
    public List<SpinnerObject> getAllLabelsDistrict(){
        List<SpinnerObject> labels = new ArrayList<SpinnerObject>();
        try {
            // Select All Query
            String selectQuery = "SELECT * FROM " + District_Tbl+" order by "+DistrictName_Eng;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {

                    SpinnerObject spObj = new SpinnerObject(cursor.getString(cursor.getColumnIndexOrThrow(DistrictCode)),cursor.getString(cursor.getColumnIndexOrThrow(DistrictName_Eng)));

                    labels.add(spObj);

                } while (cursor.moveToNext());
            }

            // closing connection
            cursor.close();
            db.close();
        }catch(Exception e){
            e.printStackTrace();
        }

        // returning labels
        return labels;
    }

    /**
     * Streams the asset in 1024-byte chunks to dataDir/databases/master.sqlite and overwrites any
     * file already there; read returns -1 at the end of the stream, which ends the loop.
     */
    public void CopyDataBaseFromAsset() throws IOException {
        InputStream myInput = ctx.getAssets().open(DATABASE_NAME);
        String outFileName = getDatabasePath(ctx);
        File databaseFile= new File(ctx.getApplicationInfo().dataDir + DB_PATH_SUFFIX);
        if (!databaseFile.exists()) {
            databaseFile.mkdir();
        }
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    private static String getDatabasePath(Context context) {
        return context.getApplicationInfo().dataDir + DB_PATH_SUFFIX+ DATABASE_NAME;
    }


    public void openDataBase() throws SQLException
    {
        File dbFile = ctx.getDatabasePath(DATABASE_NAME);

        if (!dbFile.exists())
        {
            try
            {
                CopyDataBaseFromAsset();
                System.out.println("Copying success from Assets folder");
            }
            catch (IOException e)
            {
                // A copy failure is rethrown unchecked, so it reaches the caller even though only
                // SQLException is declared.
                throw new RuntimeException("Error creating source database", e);
            }
        }
        // Opening read-write and closing at once checks that the file opens; no handle is kept.
        SQLiteDatabase.openDatabase(dbFile.getPath(), null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY).close();

    }
	
}

/*
 * Opens the app's SQLite database and creates three tables the first time it is opened: leave
 * requests, users and events. getInstance hands out one shared helper. EventDao and LeaveDao hold
 * the public lock object around each read and write, so threads reach the database one at a time.
 */
package com.teltetix.inventivehr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Monitor shared by EventDao and LeaveDao, held for the whole of each of their database calls.
     */
    public static final Object lock = new Object();
    /**
     * Passed to the framework as the schema version; a stored database with a lower version leads
     * to a call to onUpgrade.
     */
    private static int DATABASE_VERSION = 3;
    private static DatabaseHelper instance;

    public DatabaseHelper(Context context ) {
        super(context, "TeltetixHr.db", null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }

        return instance;
    }

    protected SQLiteDatabase getDatabase(boolean isWritableMode) {
        if (isWritableMode) {
            return getWritableDatabase();
        } else {
            return getReadableDatabase();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // LeaveRequestId is UNIQUE, so LeaveDao's insert with CONFLICT_REPLACE overwrites the row
        // with the same id instead of adding a second one. Event_Id below has no such constraint,
        // which is why EventDao looks for an existing row before it inserts.
        sqLiteDatabase.execSQL("CREATE TABLE Leave_Table(Id INTEGER PRIMARY KEY AUTOINCREMENT,LeaveRequestId TEXT UNIQUE,Employee_Name TEXT,Department TEXT,Leave_Type TEXT,LEAVE_TYPE_NAME TEXT,Leave_Apply_For TEXT,From_Date TEXT,To_Date TEXT,No_Of_Days TEXT,Alternate_Mobile TEXT,Purpose TEXT,Apply_Date TEXT,Status TEXT,Remark_By_Department TEXT);");
        sqLiteDatabase.execSQL("CREATE TABLE User_Table(Id INTEGER PRIMARY KEY AUTOINCREMENT,User_Id TEXT UNIQUE,Login_Id TEXT,Emp_Id TEXT,Emp_No TEXT,Password TEXT,Username TEXT,Photo_Url TEXT,QR_Url TEXT,User_Pin TEXT,Is_Tracking INTEGER,Tracking_Frequency TEXT);");
        sqLiteDatabase.execSQL("CREATE TABLE Event_Table(Id INTEGER PRIMARY KEY AUTOINCREMENT,Event_Id TEXT,Title TEXT,SubTitle TEXT,Date TEXT,Event_Photo_Url TEXT,EventType TEXT,ITEM_TYPE INTEGER,DESCRIPTION TEXT,MOBILE TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}

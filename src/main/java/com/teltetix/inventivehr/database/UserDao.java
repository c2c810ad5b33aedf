/*
 * Stores and reads the signed-in user's session in User_Table through SQLite. One shared UserDao
 * instance is handed out. Each data method takes DatabaseHelper.lock, opens a database through
 * DatabaseHelper (true for writes, false for the single read), runs one statement and closes it,
 * so calls from different threads run one at a time. getUser maps the first stored row into a
 * UserSession via fromCursor. insertUser writes every column, while updatePin and updatePhotoAndQr
 * change only their own columns in the row with a matching User_Id.
 */
package com.teltetix.inventivehr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltetix.inventivehr.model.UserSession;

public class UserDao {

    public static UserDao instance = null;

    /**
     * Creates the shared instance on first use; synchronizing on the class stops two threads
     * calling at once from each creating one.
     */
    public static synchronized UserDao getInstance() {
        if (instance == null)
            instance = new UserDao();
        return instance;
    }


    /**
     * Returns false only when SQLite throws SQLException; an already empty table still gives true.
     */
    public boolean deleteAll(Context context) {
        boolean bSuccess = true;
        synchronized (DatabaseHelper.lock) {
            try (SQLiteDatabase database = DatabaseHelper.getInstance(context).getDatabase(true)) {
                database.execSQL("DELETE FROM User_Table");
                database.close();
            } catch (SQLException e) {
                bSuccess = false;
                e.printStackTrace();
            }
        }
        return bSuccess;
    }

    /**
     * True when at least one row with this User_Id was removed; an unknown id, or an SQLException,
     * leaves it false.
     */
    public boolean deleteUser(String userId, Context context) {
        synchronized (DatabaseHelper.lock) {
            boolean bSuccess = false;
            try (SQLiteDatabase database = DatabaseHelper.getInstance(context).getDatabase(true)) {
                int nRows = database.delete("User_Table", "User_Id=?", new String[]{userId});
                if (nRows > 0)
                    bSuccess = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return bSuccess;
        }
    }

    /**
     * Queries the whole table but maps only the first row the cursor reaches, so any further rows
     * are ignored. Returns null when the table is empty or the query throws SQLException. Each
     * call builds a new UserSession.
     */
    public UserSession getUser(Context context) {
        synchronized (DatabaseHelper.lock) {
            UserSession r = null;
            try (SQLiteDatabase database = DatabaseHelper.getInstance(context).getDatabase(false)) {
                String query = "SELECT * FROM User_Table";
                Cursor cursor = database.rawQuery(query, null);
                int nCount = cursor.getCount();
                if (nCount > 0) {
                    cursor.moveToFirst();
                    r = fromCursor(cursor);
                }
                cursor.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return r;
        }
    }


    /**
     * Expects the cursor to sit on a row whose result holds every listed column; Is_Tracking is
     * read as an int and all other columns as strings.
     */
    private UserSession fromCursor(Cursor cursor) {
        UserSession r = null;
        try {
            r = new UserSession();
            r.setUserId(cursor.getString(cursor.getColumnIndex("User_Id")));
            r.setLoginId(cursor.getString(cursor.getColumnIndex("Login_Id")));
            r.setEmpId(cursor.getString(cursor.getColumnIndex("Emp_Id")));
            r.setEmpNo(cursor.getString(cursor.getColumnIndex("Emp_No")));
            r.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
            r.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
            r.setPhotoUrl(cursor.getString(cursor.getColumnIndex("Photo_Url")));
            r.setQrUrl(cursor.getString(cursor.getColumnIndex("QR_Url")));
            r.setUserPin(cursor.getString(cursor.getColumnIndex("User_Pin")));
            r.setIsTracking(cursor.getInt(cursor.getColumnIndex("Is_Tracking")));
            r.setTrackingFrequency(cursor.getString(cursor.getColumnIndex("Tracking_Frequency")));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return r;
    }

    public boolean insertUser(UserSession user, Context context) {
        synchronized (DatabaseHelper.lock) {
            // The keys here must match the column names fromCursor reads, so a session written
            // here reads back field for field.
            ContentValues values = new ContentValues();
            values.put("User_Id", user.getUserId());
            values.put("Login_Id", user.getLoginId());
            values.put("Emp_Id", user.getEmpId());
            values.put("Emp_No", user.getEmpNo());
            values.put("Password", user.getPassword());
            values.put("Username", user.getUsername());
            values.put("Photo_Url", user.getPhotoUrl());
            values.put("QR_Url", user.getQrUrl());
            values.put("User_Pin", user.getUserPin());
            values.put("Is_Tracking", user.getIsTracking());
            values.put("Tracking_Frequency", user.getTrackingFrequency());

            //Open connection for writing
            SQLiteDatabase db = DatabaseHelper.getInstance(context).getDatabase(true);

            // Insert the new row, returning the primary key value of the new row
            long newRowId = db.insertWithOnConflict("User_Table", null, values, SQLiteDatabase.CONFLICT_REPLACE);

            //CLose DB
            db.close();

            // insertWithOnConflict returns -1 when the insert fails, so only a positive row id
            // counts as success. With CONFLICT_REPLACE, a row that clashes with a uniqueness
            // constraint is deleted and this one takes its place, instead of the insert being
            // rejected.
            return newRowId > 0;
        }
    }

    /**
     * Changes only User_Pin in the row matching the user's id. All other stored columns are left
     * as they are. Returns true only when a row had this User_Id; no match, or an SQLException,
     * gives false.
     */
    public boolean updatePin(UserSession user, Context context) {
        synchronized (DatabaseHelper.lock) {
            boolean bSuccess = false;
            try {
                ContentValues values = new ContentValues();
                values.put("User_Pin", user.getUserPin());

                SQLiteDatabase db = DatabaseHelper.getInstance(context).getDatabase(true);
                // update returns how many rows changed; the > 0 test turns that count into the
                // result, so two rows sharing the id still give true.
                bSuccess = db.update("User_Table", values, "User_Id=?", new String[]{String.valueOf(user.getUserId())}) > 0;
                db.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return bSuccess;
        }
    }

    /**
     * Changes only QR_Url and Photo_Url in the row matching the user's id. Returns true only when
     * a row had this User_Id; no match, or an SQLException, gives false.
     */
    public boolean updatePhotoAndQr(UserSession user, Context context) {
        synchronized (DatabaseHelper.lock) {
            boolean bSuccess = false;
            try {
                ContentValues values = new ContentValues();
                values.put("QR_Url", user.getQrUrl());
                values.put("Photo_Url", user.getPhotoUrl());

                SQLiteDatabase db = DatabaseHelper.getInstance(context).getDatabase(true);
                // Both URLs go in one UPDATE statement, so both change together or neither does.
                bSuccess = db.update("User_Table", values, "User_Id=?", new String[]{String.valueOf(user.getUserId())}) > 0;
                db.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return bSuccess;
        }
    }
}

/*
 * Keeps leave requests in Leave_Table and reads them back as LeaveItem objects. getAllLeaves and
 * findLeave run a query and map each row through buildLeave. saveLeave writes an item as one row
 * keyed by its leave number. All database work runs while holding DatabaseHelper.lock, which
 * EventDao also uses.
 */
package com.teltetix.inventivehr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltetix.inventivehr.model.LeaveItem;

import java.util.ArrayList;

public class LeaveDao {

    public static LeaveDao instance;

    LeaveDao(){

    }

    /**
     * Created on first use; synchronized so only one instance is ever built.
     */
    public static synchronized LeaveDao getInstance(){
        if(instance == null){
            instance = new LeaveDao();
        }
        return instance;
    }

    /**
     * Returns every stored leave in cursor order. The list is empty when the table is empty or the
     * query fails, and is never null.
     */
    public ArrayList<LeaveItem> getAllLeaves(Context context){

        synchronized (DatabaseHelper.lock) {

            ArrayList<LeaveItem> data = new ArrayList<>();

            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            try (SQLiteDatabase database = helper.getDatabase(false)) {
                Cursor cursor = database.rawQuery("select * from Leave_Table",null);
                if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
                    do {
                        LeaveItem item = buildLeave(cursor);
                        data.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return data;
        }
    }

    /**
     * Returns the first row whose LeaveRequestId equals the given id, or null when there is none.
     */
    public LeaveItem findLeave(Context context,String leaveRequestId){

        synchronized (DatabaseHelper.lock) {
            LeaveItem item = null;

            DatabaseHelper helper = DatabaseHelper.getInstance(context);

            try (SQLiteDatabase database = helper.getDatabase(false)) {
                // String.valueOf binds a null id as the text "null" rather than as a null
                // argument.
                Cursor cursor = database.rawQuery("SELECT * FROM Leave_Table where LeaveRequestId=?",new String[]{String.valueOf(leaveRequestId)});

                // A count above zero means moveToFirst lands on a row before buildLeave reads it.
                if ((cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    item = buildLeave(cursor);
                }
                cursor.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return item;

        }
    }

    /**
     * Reads the current cursor row, so the caller must already have positioned the cursor. If an
     * SQLException is thrown part way, the partly filled item is returned.
     */
    private LeaveItem buildLeave(Cursor cursor) {

        LeaveItem item = null;
        try {

            item = new LeaveItem();
            item.setLeaveNo(cursor.getString(cursor.getColumnIndex("LeaveRequestId")));
            item.setEmployeeName(cursor.getString(cursor.getColumnIndex("Employee_Name")));
            item.setDepartment(cursor.getString(cursor.getColumnIndex("Department")));
            // Leave_Type holds the code and LEAVE_TYPE_NAME the display name, which map to
            // setLeaveTypeCode and setLeaveType respectively.
            item.setLeaveTypeCode(cursor.getString(cursor.getColumnIndex("Leave_Type")));
            item.setLeaveType(cursor.getString(cursor.getColumnIndex("LEAVE_TYPE_NAME")));
            item.setLeaveApplyFor(cursor.getString(cursor.getColumnIndex("Leave_Apply_For")));
            item.setLeaveFromDate(cursor.getString(cursor.getColumnIndex("From_Date")));
            item.setLeaveToDate(cursor.getString(cursor.getColumnIndex("To_Date")));
            item.setNoDays(cursor.getString(cursor.getColumnIndex("No_Of_Days")));
            item.setAlternateMobile(cursor.getString(cursor.getColumnIndex("Alternate_Mobile")));
            item.setLeavePurpose(cursor.getString(cursor.getColumnIndex("Purpose")));
            item.setLeaveApplyDate(cursor.getString(cursor.getColumnIndex("Apply_Date")));
            item.setStatus(cursor.getString(cursor.getColumnIndex("Status")));
            item.setRemarkByDepartment(cursor.getString(cursor.getColumnIndex("Remark_By_Department")));

        } catch (SQLException exception) {
            exception.printStackTrace();
        }

        return item;
    }

    /**
     * Inserts the item, or replaces the row with the same leave number. Because LeaveRequestId is
     * UNIQUE, saving that number again removes the old row and inserts a new one with a fresh
     * autoincrement Id. Returns true when the insert gave a row id above 0; a failure returns -1
     * and so gives false.
     */
    public boolean saveLeave(LeaveItem item, Context context){
        synchronized (DatabaseHelper.lock) {

            ContentValues contentValues = new ContentValues();
            contentValues.put("LeaveRequestId", item.getLeaveNo());
            contentValues.put("Employee_Name", item.getEmployeeName());
            contentValues.put("Department", item.getDepartment());
            contentValues.put("Leave_Type",item.getLeaveTypeCode());
            contentValues.put("LEAVE_TYPE_NAME",item.getLeaveType());
            contentValues.put("Leave_Apply_For", item.getLeaveApplyFor());
            contentValues.put("From_Date", item.getLeaveFromDate());
            contentValues.put("To_Date", item.getLeaveToDate());
            contentValues.put("No_Of_Days",item.getNoDays());
            contentValues.put("Alternate_Mobile", item.getAlternateMobile());
            contentValues.put("Purpose",item.getLeavePurpose());
            contentValues.put("Apply_Date", item.getLeaveApplyDate());
            contentValues.put("Status",item.getStatus());
            contentValues.put("Remark_By_Department", item.getRemarkByDepartment());

            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            SQLiteDatabase database = helper.getDatabase(true);
            long rowId;


            rowId = database.insertWithOnConflict("Leave_Table", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

            database.close();
            return rowId > 0;
        }
    }
}

/*
 * Stores event rows in Event_Table and reads them back as EventItem objects. Reads select by
 * Event_Id or by ITEM_TYPE and turn each cursor row into an item through buildEvent. saveEvent
 * first looks for a row with the same Event_Id, then updates it or inserts a new one. All database
 * work runs while holding DatabaseHelper.lock, so calls from different threads do not interleave.
 */
package com.teltetix.inventivehr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.model.EventItem;

import java.util.ArrayList;

public class EventDao {
    public static EventDao instance;

    EventDao() {
    }

    /**
     * Reads the row the cursor points at, so the caller must already have moved it onto a row. If
     * an SQLException is thrown part way, the partly filled item is returned, not null.
     */
    private EventItem buildEvent(Cursor cursor) {
        EventItem event = null;
        try {
            event = new EventItem();
            event.setEventId(cursor.getString(cursor.getColumnIndex("Event_Id")));
            event.setEventType(cursor.getString(cursor.getColumnIndex("EventType")));
            event.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
            event.setSubTitle(cursor.getString(cursor.getColumnIndex("SubTitle")));
            event.setDate(cursor.getString(cursor.getColumnIndex("Date")));
            // Date is read twice: once as the stored text and once parsed through
            // AppUtils.parseFullDate.
            event.setFullDate(AppUtils.parseFullDate(cursor.getString(cursor.getColumnIndex("Date"))));
            event.setPhotoUrl(cursor.getString(cursor.getColumnIndex("Event_Photo_Url")));
            event.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
            event.setItemType(cursor.getInt(cursor.getColumnIndex("ITEM_TYPE")));
            event.setMobile(cursor.getString(cursor.getColumnIndex("MOBILE")));
            // Id is the autoincrement key that saveEvent never writes, so this value always comes
            // from the database.
            event.setId(cursor.getInt(cursor.getColumnIndex("Id")));
        } catch (SQLException exception) {
            exception.printStackTrace();
        }

        return event;
    }

    /**
     * Created on first use. The method is synchronized so two threads cannot both see null and
     * build two instances.
     */
    public static synchronized EventDao getInstance() {
        if (instance == null) {
            instance = new EventDao();
        }
        return instance;
    }

    /**
     * Same readable/writable choice as DatabaseHelper.getDatabase, made on the shared helper.
     */
    private static SQLiteDatabase getDatabase(boolean isWritable, Context context) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);

        if (isWritable) {
            return helper.getWritableDatabase();
        } else {
            return helper.getReadableDatabase();
        }
    }


    /**
     * Deletes every row of Event_Table. Returns true unless execSQL throws an SQLException, in
     * which case it returns false.
     */
    public boolean clearEvents(Context context) {
        boolean flag = true;
        try {
            synchronized (DatabaseHelper.lock) {
                try (SQLiteDatabase database = getDatabase(true, context)) {
                    database.execSQL("delete from Event_Table");
                }
            }
        } catch (SQLException exception) {
            flag = false;
            exception.printStackTrace();
        }

        return flag;
    }



    /**
     * Returns the first row whose Event_Id matches, or null when none matches or the query fails.
     */
    public EventItem findEvent(String eventId,Context context) {
        synchronized (DatabaseHelper.lock) {
            EventItem item = null;
            DatabaseHelper helper = DatabaseHelper.getInstance(context);

            try (SQLiteDatabase database = helper.getDatabase(false)) {
                Cursor cursor = database.rawQuery("select * from Event_Table WHERE Event_Id=?",new String[]{eventId});

                // moveToFirst returns false on an empty result, so an unknown id leaves item null.
                if ((cursor.moveToFirst()) && (! cursor.isAfterLast())) {
                    item = buildEvent(cursor);
                }
                cursor.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return item;
        }
    }


    /**
     * Returns every row with the given ITEM_TYPE in cursor order. The list is empty when none
     * match or the query fails, and is never null.
     */
    public ArrayList<EventItem> getEventsByType(int type, Context context) {
        synchronized (DatabaseHelper.lock) {
            ArrayList<EventItem> data = new ArrayList<>();

            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            try (SQLiteDatabase database = helper.getDatabase(false)) {
                // The integer is bound as a string argument, so type 3 is passed as "3".
                Cursor cursor = database.rawQuery("select * from Event_Table WHERE ITEM_TYPE=?", new String[]{type + ""});
                // The count check skips empty results. The do-while then maps the first row before
                // advancing.
                if ((cursor.getCount() > 0) && (cursor.moveToFirst())) {
                    do {
                        EventItem eventItem = buildEvent(cursor);
                        data.add(eventItem);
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
     * Holidays of one list type (3 general, 2 flexi), as stored from the DashboardInfo reply.
     */
    public ArrayList<EventItem> getHolidays(int type, Context context) {
        // Plain delegate to getEventsByType, with no filtering beyond the type.
        return getEventsByType(type, context);
    }

    /**
     * Writes the event keyed by Event_Id: an update when a row with that id exists, an insert
     * otherwise. Returns true when the insert gave a row id above 0 or the update changed at least
     * one row.
     */
    public boolean saveEvent(EventItem event, Context context) {
        synchronized (DatabaseHelper.lock) {

            ContentValues contentValues = new ContentValues();
            contentValues.put("Event_Id", event.getEventId());
            contentValues.put("EventType", event.getEventType());
            contentValues.put("Title", event.getTitle());
            contentValues.put("SubTitle", event.getSubTitle());
            contentValues.put("Date", event.getDate());
            contentValues.put("Event_Photo_Url", event.getPhotoUrl());
            contentValues.put("DESCRIPTION",event.getDescription());
            contentValues.put("ITEM_TYPE", event.getItemType());
            contentValues.put("MOBILE",event.getMobile());

            // Runs on the thread that already holds the lock. Java monitors are reentrant, so
            // findEvent's own synchronized block does not block here.
            EventItem eventDbItem = findEvent(event.getEventId(), context);
            DatabaseHelper helper = DatabaseHelper.getInstance(context);
            SQLiteDatabase database = helper.getDatabase(true);
            long rowId;

            if(eventDbItem == null) {
                // Event_Table's only unique key is Id, which is not supplied, so CONFLICT_REPLACE
                // never merges rows here. The findEvent check above is what keeps one row per
                // Event_Id.
                rowId = database.insertWithOnConflict("Event_Table", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            } else {
                String whereClause = "Event_Id=?";
                String[] whereArgs = new String[]{event.getEventId() };
                // update returns the number of rows changed. If several rows share the Event_Id,
                // all are rewritten and the count exceeds 1.
                rowId = database.update("Event_Table", contentValues, whereClause, whereArgs);
            }

            database.close();
            // A failed insert returns -1, so both a failed insert and an update that changed no
            // rows give false.
            return rowId > 0;
        }
    }
}

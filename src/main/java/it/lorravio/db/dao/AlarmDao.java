/*
 * Stores route reminders in the Alarm table, one row per path id, and turns the recurring-days
 * list into a comma-separated string and back.
 */
package it.lorravio.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.open.androidlab.dao.AbstractDao;
import it.openreply.qmaplibrary.net.model.Reminder;

import java.util.ArrayList;
import java.util.List;

public class AlarmDao extends AbstractDao<Reminder> {
	
	public AlarmDao(SQLiteOpenHelper databaseState) {
		super(databaseState);
		
	}

	@Override
	protected String getTableName() {
		return "Alarm";
	}

	@Override
	protected ContentValues toContentValues(Reminder object) {
		
		ContentValues cv = new ContentValues();
		cv.put("date", object.getDate());
		cv.put("routeID", object.getPathId());
        // With no recurring days the repeat key is left out, so on insert the column stays NULL
        // and reads back as a null list.
        if(object.getRecurringDays() != null)
        {
        	cv.put("repeat", joinIntegers(object.getRecurringDays()));
        }
		return cv;
	}
	
	@Override
	protected void loadRelations(SQLiteDatabase db, Reminder obj) {
		 
	}

	@Override
	protected void saveRelations(SQLiteDatabase db, Reminder obj, long id) {
	
	}

	@Override
	protected void deleteRelations(SQLiteDatabase db, List<Reminder> list) {
		
	}

	@Override
	protected Reminder fromCursor(Cursor cursor) {
		Reminder object = new Reminder();
		// Unlike the other DAOs, this one looks up columns by name, so their order in the table
		// does not matter here.
		object.setPathId(cursor.getString(cursor.getColumnIndex("routeID")));
		object.setDate(cursor.getString(cursor.getColumnIndex("date")));
		object.setRecurringDays(splitIntegers(cursor.getString(cursor.getColumnIndex("repeat"))));
		return object;
	}
	
	/**
	 * For [1, 3, 5] the loop builds "1", then "1,3", then "1,3,5"; an empty list never enters the
	 * loop and returns null, so it is stored the same way as a missing list.
	 */
	private String joinIntegers(List<Integer> list) {

        if (list == null) {
            return null;
        } else {
            String retval = null;
            for (Integer anInt : list) {
                retval = (retval != null ? retval + "," : "") + Integer.toString(anInt);
            }
            return retval;
        }
    }
	
	/**
	 * Reverses joinIntegers: "1,3,5" becomes [1, 3, 5] and null stays null; every piece must parse
	 * as an int.
	 */
	private List<Integer> splitIntegers(String listString) {
        if (listString == null) {
            return null;
        } else {
            String[] strings = listString.split(",");
            List<Integer> retval = new ArrayList<Integer>();
            for (int i = 0; i < strings.length; i++) {
                retval.add(Integer.parseInt(strings[i]));
            }
            return retval;
        }
    }
}

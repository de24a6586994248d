/*
 * Saves recorded positions (speed, heading, time, coordinates) as CooPoint rows and rebuilds them
 * from query results by column index.
 */
package it.lorravio.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.open.androidlab.dao.AbstractDao;
import it.openreply.qmaplibrary.net.model.CooInjectorBean;

import java.util.List;

public class CooPointDao extends AbstractDao<CooInjectorBean.CooPoint> {
	
	public CooPointDao(SQLiteOpenHelper databaseState) {
		super(databaseState);
		
	}

	@Override
	protected String getTableName() {
		return "CooPoint";
	}

	@Override
	protected ContentValues toContentValues(CooInjectorBean.CooPoint object) {
		
		// No _id is put, so each insert gets a new AUTOINCREMENT row.
		ContentValues cv = new ContentValues();
		cv.put("speed", object.speed);
		cv.put("heading", object.heading);
		cv.put("timestamp", object.timestamp);
		cv.put("latitude", object.lat);
		cv.put("longitude", object.lng);
		
		return cv;
	}
	
	@Override
	protected void loadRelations(SQLiteDatabase db, CooInjectorBean.CooPoint obj) {
		 
	}

	@Override
	protected void saveRelations(SQLiteDatabase db, CooInjectorBean.CooPoint obj, long id) {
	
	}

	@Override
	protected void deleteRelations(SQLiteDatabase db, List<CooInjectorBean.CooPoint> list) {
		
	}

	@Override
	protected CooInjectorBean.CooPoint fromCursor(Cursor cursor) {
		CooInjectorBean.CooPoint object = new CooInjectorBean.CooPoint();
		// Index 0 is _id, which the bean does not keep; indexes 1 to 5 follow the CREATE order of
		// speed, heading, timestamp, latitude, longitude.
		object.speed = cursor.getFloat(1);
		object.heading = cursor.getString(2);
		object.timestamp = cursor.getLong(3);
		object.lat = cursor.getDouble(4);
		object.lng = cursor.getDouble(5);

		return object;
	}
	
}

package it.lorravio.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.lorravio.data.Waypoint;
import it.open.androidlab.dao.AbstractDao;

import java.util.List;

/**
 * Waypoints are stored as rows of Route_input, one row per input of a route.
 */
public class RouteInputDao extends AbstractDao<Waypoint> {
	
	public RouteInputDao(SQLiteOpenHelper databaseState) {
		super(databaseState);
	}

	@Override
	protected String getTableName() {
		return "Route_input";
	}

	@Override
	protected ContentValues toContentValues(Waypoint object) {
		
		ContentValues cv = new ContentValues();
		
		// The waypoint's start time is its row id. With 0 or less, _id is left out, so
		// AUTOINCREMENT assigns a new one.
		if (object.getStartTime() > 0)
			cv.put("_id", object.getStartTime());
		// The end time holds the owning route's row id; RouteDao.saveRelations sets it before
		// insert.
		cv.put("route_id", object.getEndTime());		
		cv.put("number", object.getType());
		cv.put("latitude", object.getLatitude());
		cv.put("longitude", object.getLongitude());
		cv.put("display_name", object.getName());
		
		return cv;
	}
	
	@Override
	protected void loadRelations(SQLiteDatabase db, Waypoint obj) {
		 
	}

	@Override
	protected void saveRelations(SQLiteDatabase db, Waypoint obj, long id) {
	
	}

	@Override
	protected void deleteRelations(SQLiteDatabase db, List<Waypoint> list) {
		
	}
	
	@Override
	protected Waypoint fromCursor(Cursor cursor) {
		Waypoint object = new Waypoint();
		// The positions 0 to 5 follow the Route_input CREATE order, and type is read back from the
		// number column.
		object.setStartTime(cursor.getLong(0));
		object.setEndTime(cursor.getLong(1));
		object.setType(cursor.getInt(2));
		object.setLatitude(cursor.getDouble(3));
		object.setLongitude(cursor.getDouble(4));
		object.setName(cursor.getString(5));
		
		return object;
	}

}

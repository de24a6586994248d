/*
 * Persists routes to the Route table together with their child rows. Instructions, input waypoints
 * and geometry points are linked by the route's row id in route_id, and an optional alarm is
 * linked by path id. saveRelations receives the row id and stamps it on each child before
 * inserting it, loadRelations queries the children by that id, and deleteRelations removes them.
 * The helper is cast to AppDatabase to reach sibling DAOs, so this class must be built with an
 * AppDatabase.
 */
package it.lorravio.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.lorravio.db.AppDatabase;
import it.lorravio.data.RoutePoint;
import it.lorravio.data.RouteBean;
import it.lorravio.data.RouteStep;
import it.lorravio.data.Waypoint;
import it.open.androidlab.dao.AbstractDao;
import it.openreply.qmaplibrary.net.model.Reminder;

import java.util.List;

public class RouteDao extends AbstractDao<RouteBean> {
	
	public RouteDao(SQLiteOpenHelper databaseState) {
		super(databaseState);
		
	}

	@Override
	protected String getTableName() {
		return "Route";
	}

	@Override
	protected ContentValues toContentValues(RouteBean object) {
		
		ContentValues cv = new ContentValues();
		
		// A route id of 0 or less leaves _id out so AUTOINCREMENT picks it; a positive id is
		// written as given.
		if (object.getRouteId() > 0 )
			cv.put("_id", object.getRouteId());
		
		cv.put("path_id", object.getPathId());
		cv.put("custom_route_name", object.getCustomRouteName());		
		cv.put("route_name", object.getRouteName());
		cv.put("distance", object.getDistance());
        cv.put("geometry", object.getGeometry());
        cv.put("start_point", object.getStartPoint());
		cv.put("end_point", object.getEndPoint());
		
		return cv;
	}
	
	@Override
	protected void loadRelations(SQLiteDatabase db, RouteBean obj) {
		
		// The row id is what the child tables store in route_id. The bound text still matches the
		// INTEGER column through SQLite type affinity.
		long time = obj.getRouteId();
		obj.setInstructions(
				((AppDatabase) helper).getRouteInstructionDao().find(db, true, "route_id",  "" + time));
		obj.setInputs(
				((AppDatabase) helper).getRouteInputDao().find(db, true, "route_id",  "" + time));
		obj.setPoints(
				((AppDatabase) helper).getRoutePointDao().find(db, true, "route_id",  "" + time));
		// The alarm is matched on the path id text, not the row id, because Alarm rows use routeID
		// as their key.
		obj.setAlarm(
				((AppDatabase) helper).getAlarmDao().findFirst(db, true, "routeID", quote(obj.getPathId())));
	}

	/**
	 * The long parameter is the route row id. Each child's setter (step time, end time) receives
	 * it, so the child's row points back at this route; RouteInputDao writes end time as route_id.
	 */
	@Override
	protected void saveRelations(SQLiteDatabase db, RouteBean obj, long time) {

		List<RouteStep> instructions = obj.getInstructions();
		if (instructions != null) {
			for (RouteStep step : instructions) {
				step.setStepTime(time);
				((AppDatabase) helper).getRouteInstructionDao().insert(db, step, true);
			}
		}
		
		List<Waypoint> inputs = obj.getInputs();
		if (inputs != null) {
			for (Waypoint input : inputs) {
				input.setEndTime(time);
				((AppDatabase) helper).getRouteInputDao().insert(db, input, true);
			}
		}
		
		List<RoutePoint> points = obj.getPoints();
		if (points != null) {
			for (RoutePoint point : points) {
				point.setEndTime(time);
				((AppDatabase) helper).getRoutePointDao().insert(db, point, true);
			}
		}

        // Saving a route without an alarm deletes any alarm stored under its path id, so clearing
        // the alarm on the bean also clears it in the database.
        Reminder alarm = obj.getAlarm();
        if(alarm != null) {
            ((AppDatabase) helper).getAlarmDao().insert(db, alarm, false);
        } else {
            ((AppDatabase) helper).getAlarmDao().delete(db, false, "routeID", quote(obj.getPathId()));
        }
	}
	
	/**
	 * Children are removed by row id and the alarm by path id, matching the keys they were saved
	 * under.
	 */
	@Override
	protected void deleteRelations(SQLiteDatabase db, List<RouteBean> list) {
		if (list != null) {
			for (RouteBean ss : list) {
				
				((AppDatabase) helper).getRouteInstructionDao().delete(db, true, "route_id", "" + ss.getRouteId());
				((AppDatabase) helper).getRouteInputDao().delete(db, true, "route_id", "" + ss.getRouteId());
				((AppDatabase) helper).getRoutePointDao().delete(db, true, "route_id", "" + ss.getRouteId());
                ((AppDatabase) helper).getAlarmDao().delete(db, true, "routeID", quote(ss.getPathId()));
			}
		}
	}
	
	@Override
	protected RouteBean fromCursor(Cursor cursor) {
		RouteBean object = new RouteBean();
		// Positions 0 to 7 follow the Route CREATE order, with _id first.
		object.setRouteId(cursor.getLong(0));
		object.setPathId(cursor.getString(1));
		object.setCustomRouteName(cursor.getString(2));		
		object.setRouteName(cursor.getString(3));
		object.setDistance(cursor.getInt(4));
        object.setGeometry(cursor.getString(5));
        object.setStartPoint(cursor.getString(6));
		object.setEndPoint(cursor.getString(7));
		
		return object;
	}
	
	/**
	 * Looks up a route by the path_id column rather than _id.
	 */
	public RouteBean findByPathId(String pathId){
		return findOne(true, "path_id",  quote(pathId));
	}

	/**
	 * The value is bound as a parameter. A null value turns into the text "null", not SQL NULL, so
	 * it only matches a stored string "null".
	 */
	private static String quote(String value) {
		return String.valueOf(value);
	}

}

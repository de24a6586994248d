/*
 * Maps RoutePoint objects to rows of the Route_point table: start time, end time, type, latitude
 * and longitude. toContentValues writes by column name and readFromCursor reads the same values
 * back by position 0 to 4. The Object-typed overrides cast and forward to them. No related rows
 * are loaded, saved or deleted, since every relation hook is empty.
 */
package it.lorravio.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.lorravio.data.RoutePoint;
import it.open.androidlab.dao.AbstractDao;

import java.util.List;

public class RoutePointTable extends AbstractDao {


    /**
     * COLUMNS
     */

    public static final String START_TIME = "_id";
    /**
     * END_TIME and TYPE name the route_id and number columns, so a point's end time is stored as
     * its route id and its type as its number.
     */
    public static final String END_TIME = "route_id";
    public static final String TYPE = "number";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";


    public RoutePointTable(SQLiteOpenHelper db) {
        super(db);
    }

    /**
     * The start time is written under the column name _id, and only when it is above 0, so that
     * AUTOINCREMENT gives a new point its own row.
     */
    protected ContentValues toContentValues(RoutePoint object) {
        ContentValues vals = new ContentValues();
        if (object.getStartTime() > 0)
            vals.put(START_TIME, object.getStartTime());
        vals.put(END_TIME, object.getEndTime());
        vals.put(TYPE, object.getType());
        vals.put(LATITUDE, object.getLatitude());
        vals.put(LONGITUDE, object.getLongitude());
        return vals;
    }

    protected RoutePoint readFromCursor(Cursor cursor) {
        RoutePoint obj = new RoutePoint();
        // Column 0 is _id, which holds the start time; a point saved without a positive start time
        // reads back whatever the database stored in _id for that row.
        obj.setStartTime(cursor.getLong(0));
        obj.setEndTime(cursor.getLong(1));
        obj.setType(cursor.getInt(2));
        obj.setLatitude(cursor.getDouble(3));
        obj.setLongitude(cursor.getDouble(4));

        return obj;
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readFromCursor(cursor);
    }

    @Override
    protected void deleteRelations(SQLiteDatabase db, List list) {
    }

    @Override
    protected void loadRelations(SQLiteDatabase db, Object obj) {
        onBeforeSave(db, (RoutePoint) obj);
    }

    @Override
    protected void saveRelations(SQLiteDatabase db, Object obj, long id) {
        onAfterSave(db, (RoutePoint) obj, id);
    }

    @Override
    protected ContentValues toContentValues(Object object) {
        return toContentValues((RoutePoint) object);
    }

    protected void onBeforeSave(SQLiteDatabase db, RoutePoint object) {
    }

    protected void onAfterSave(SQLiteDatabase db, RoutePoint object, long id) {
    }

    @Override
    protected String getTableName() {
        return "Route_point";
    }

}

/*
 * Maps RouteStep objects to rows of the Route_instruction table and back. toContentValues writes
 * the step's eleven values under the column constants. readFromCursor rebuilds a step from the
 * same columns, read by position. The Object-typed overrides cast and forward to these typed
 * versions. No extra database work runs around a row, since deleteRelations and both onBeforeSave
 * and onAfterSave are empty.
 */
package it.lorravio.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import it.lorravio.data.RouteStep;
import it.open.androidlab.dao.AbstractDao;

import java.util.List;

public class RouteInstructionTable extends AbstractDao {


    /**
     * COLUMNS
     */

    public static final String ROUTE_ID = "route_id";
    public static final String NUMBER = "number";
    public static final String DIRECTION = "direction";
    public static final String STREET_NAME = "street_name";
    public static final String DISTANCE = "distance";
    public static final String GEOMETRY_POSITION = "geometry_position";
    public static final String INSTRUCTION_TIME = "instruction_time";
    public static final String DISTANCE_UNIT = "distance_unit";
    public static final String DIRECTION_TYPE = "direction_type";
    public static final String AZIMUT = "azimut";


    public RouteInstructionTable(SQLiteOpenHelper db) {
        super(db);
    }

    /**
     * The step id goes to _id only when it is above 0, so a new step gets its own row and a stored
     * one is replaced; readFromCursor reads it back from column 0.
     */
    protected ContentValues toContentValues(RouteStep object) {
        ContentValues vals = new ContentValues();
        if (object.getStepId() > 0)
            vals.put(BaseColumns._ID, object.getStepId());
        // Values go to the columns named by the constants' strings, not by their field names: step
        // time lands in route_id, step type in number, road name in direction, and so on through
        // to length in azimut.
        vals.put(ROUTE_ID, object.getStepTime());
        vals.put(NUMBER, object.getStepType());
        vals.put(DIRECTION, object.getRoadName());
        vals.put(STREET_NAME, object.getInstruction());
        vals.put(DISTANCE, object.getManeuver());
        vals.put(GEOMETRY_POSITION, object.getStartIndex());
        vals.put(INSTRUCTION_TIME, object.getEndIndex());
        vals.put(DISTANCE_UNIT, object.getStartPoint());
        vals.put(DIRECTION_TYPE, object.getEndPoint());
        vals.put(AZIMUT, object.getLength());

        return vals;
    }

    protected RouteStep readFromCursor(Cursor cursor) {
        RouteStep obj = new RouteStep();
        // Columns are read by index, so the query must return _id first and then the columns in
        // the order toContentValues puts them; any other column order shifts every field.
        obj.setStepId(cursor.getLong(0));
        obj.setStepTime(cursor.getLong(1));
        obj.setStepType(cursor.getInt(2));
        obj.setRoadName(cursor.getString(3));
        obj.setInstruction(cursor.getString(4));
        obj.setManeuver(cursor.getString(5));
        obj.setStartIndex(cursor.getInt(6));
        obj.setEndIndex(cursor.getInt(7));
        obj.setStartPoint(cursor.getString(8));
        obj.setEndPoint(cursor.getString(9));
        obj.setLength(cursor.getDouble(10));

        return obj;
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return readFromCursor(cursor);
    }

    /**
     * Left empty: route steps have no rows of their own to delete.
     */
    @Override
    protected void deleteRelations(SQLiteDatabase db, List list) {
    }

    @Override
    protected void loadRelations(SQLiteDatabase db, Object obj) {
        // Loading forwards to the onBeforeSave hook, so whatever an override puts there runs on
        // load; here it is empty.
        onBeforeSave(db, (RouteStep) obj);
    }

    @Override
    protected void saveRelations(SQLiteDatabase db, Object obj, long id) {
        // The row id from the save is handed to onAfterSave, which ignores it here.
        onAfterSave(db, (RouteStep) obj, id);
    }

    @Override
    protected ContentValues toContentValues(Object object) {
        // Any object that is not a RouteStep makes this cast throw ClassCastException.
        return toContentValues((RouteStep) object);
    }

    protected void onBeforeSave(SQLiteDatabase db, RouteStep object) {
    }

    protected void onAfterSave(SQLiteDatabase db, RouteStep object, long id) {
    }

    @Override
    protected String getTableName() {
        return "Route_instruction";
    }

}

/*
 * Maps Webcam objects to rows of the Webcam table: id as _id, latitude and longitude, name,
 * placeholder, the url_detail value, containerId and a write timestamp. It uses the same columns
 * and code as WebcamAdsTable and differs only in the table name. deleteRelations is empty, and the
 * load and save hooks forward to empty onBeforeSave and onAfterSave methods, so no related rows
 * are handled.
 */
package it.lorravio.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import it.open.androidlab.dao.AbstractDao;
import it.openreply.qmaplibrary.net.model.Webcam;

import java.util.List;

public class WebcamTable extends AbstractDao {


    /**
     * COLUMNS
     */

    public static final String PLACEHOLDER = "placeholder";
    public static final String URLDETTAGLIO = "url_detail";
    public static final String NAME = "name";
    public static final String LAT = "lat";
    public static final String LON = "lon";
    /**
     * containerId holds the row id of the owning container; WebcamAdsContainerTable filters child
     * webcams with this constant.
     */
    public static final String CONTAINERID = "containerId";
    public static final String TIMESTAMP = "timestamp";


    public WebcamTable(SQLiteOpenHelper db) {
        super(db);
    }

    protected ContentValues toContentValues(Webcam object) {
        ContentValues vals = new ContentValues();
        vals.put(BaseColumns._ID, object.getId());
        vals.put(LAT, object.getLat());
        vals.put(LON, object.getLon());
        vals.put(NAME, object.getName());
        vals.put(PLACEHOLDER, object.getPlaceholder());
        vals.put(URLDETTAGLIO, object.getUrlDettaglio());
        vals.put(CONTAINERID, object.getContainerId());
        // Set to the current time on each write, so a webcam read back carries the moment of its
        // last save, not a time from the object.
        vals.put(TIMESTAMP, System.currentTimeMillis());
        return vals;
    }

    protected Webcam readFromCursor(Cursor cursor) {
        Webcam obj = new Webcam();
        obj.setId(cursor.getString(0));
        obj.setLat(cursor.getDouble(1));
        obj.setLon(cursor.getDouble(2));
        obj.setName(cursor.getString(3));
        obj.setPlaceholder(cursor.getString(4));
        obj.setUrlDettaglio(cursor.getString(5));
        // Positions assume the table lists _id, lat, lon, name, placeholder, url_detail,
        // containerId and timestamp in that order; a schema with another order would shift these
        // fields.
        obj.setContainerId(cursor.getLong(6));
        obj.setTimestamp(cursor.getLong(7));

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
        onBeforeSave(db, (Webcam) obj);
    }

    @Override
    protected void saveRelations(SQLiteDatabase db, Object obj, long id) {
        onAfterSave(db, (Webcam) obj, id);
    }

    @Override
    protected ContentValues toContentValues(Object object) {
        return toContentValues((Webcam) object);
    }

    protected void onBeforeSave(SQLiteDatabase db, Webcam object) {
    }

    protected void onAfterSave(SQLiteDatabase db, Webcam object, long id) {
    }

    @Override
    protected String getTableName() {
        return "Webcam";
    }

}

/*
 * Stores SosServiceResponse objects in the ServiceBean table as five columns: the id_reg_all
 * value, time, return code, return message and the response text. toContentValues writes them by
 * name and readFromCursor reads them back by position, with the Object-typed overrides casting and
 * forwarding. There are no related tables, so every relation hook is empty.
 */
package it.lorravio.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.lorravio.data.SosServiceResponse;
import it.open.androidlab.dao.AbstractDao;

import java.util.List;

public class ServiceBeanTable extends AbstractDao {


    /**
     * COLUMNS
     */

    public static final String ID_REG_ALL = "id_reg_all";
    public static final String TIME = "time";
    public static final String RETURN_CODE = "return_code";
    public static final String RETURN_MSG = "return_msg";
    public static final String RESPONSE = "response";


    public ServiceBeanTable(SQLiteOpenHelper db) {
        super(db);
    }

    protected ContentValues toContentValues(SosServiceResponse object) {
        ContentValues vals = new ContentValues();
        // Unlike the other tables here, no _id is written, so each insert leaves the row key to
        // the database and nothing from the object selects an existing row.
        vals.put(ID_REG_ALL, object.getIdRegAll());
        vals.put(TIME, object.getTime());
        vals.put(RETURN_CODE, object.getReturnCode());
        vals.put(RETURN_MSG, object.getReturnMessage());
        vals.put(RESPONSE, object.getResponse());

        return vals;
    }

    protected SosServiceResponse readFromCursor(Cursor cursor) {
        SosServiceResponse obj = new SosServiceResponse();
        // Columns are read by position, so the query must return id_reg_all first; if it returns
        // an _id column first, every field shifts by one. Time comes back as a string and the
        // return code as an int.
        obj.setIdRegAll(cursor.getString(0));
        obj.setTime(cursor.getString(1));
        obj.setReturnCode(cursor.getInt(2));
        obj.setReturnMessage(cursor.getString(3));
        obj.setResponse(cursor.getString(4));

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
        onBeforeSave(db, (SosServiceResponse) obj);
    }

    @Override
    protected void saveRelations(SQLiteDatabase db, Object obj, long id) {
        onAfterSave(db, (SosServiceResponse) obj, id);
    }

    @Override
    protected ContentValues toContentValues(Object object) {
        return toContentValues((SosServiceResponse) object);
    }

    protected void onBeforeSave(SQLiteDatabase db, SosServiceResponse object) {
    }

    protected void onAfterSave(SQLiteDatabase db, SosServiceResponse object, long id) {
    }

    @Override
    protected String getTableName() {
        return "ServiceBean";
    }

}

/*
 * Keeps recently used places in the History table, keyed by place id. City and road are packed
 * into the single address column on write and unpacked on read.
 */
package it.lorravio.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.lorravio.data.HistoryBean;
import it.open.androidlab.dao.AbstractDao;
import it.open.androidlab.util.Logger;

import java.util.List;

public class HistoryDao extends AbstractDao<HistoryBean> {

    public HistoryDao(SQLiteOpenHelper databaseState) {
        super(databaseState);

    }

    @Override
    protected String getTableName() {
        return "History";
    }

    @Override
    protected ContentValues toContentValues(HistoryBean object) {

        ContentValues cv = new ContentValues();

        // The place id is the TEXT primary key, so two beans with the same id map to one row.
        cv.put("_id", object.getPlaceId());
        cv.put("latitude", object.getLatitude());
        cv.put("longitude", object.getLongitude());
        cv.put("display_name", object.getDisplayName());
        cv.put("address", encodeAddress(object.getCity(), object.getRoad()));

        return cv;
    }

    // stores city and road as one "city|road" value, with placeholders for missing parts
    private String encodeAddress(String city, String road){
        // For city "Roma" and no road this yields "Roma|empty_road"; the placeholders keep both
        // sides of the '|' non-empty, so the split on read yields two pieces.
        StringBuilder sb=new StringBuilder();

        //city
        if(Logger.isNotEmpty(city))
            sb.append(city).append("|");
        else
            sb.append("empty_city").append("|");
        //road
        if(Logger.isNotEmpty(road))
            sb.append(road);
        else
            sb.append("empty_road");

        return sb.toString();
    }

    @Override
    protected void loadRelations(SQLiteDatabase db, HistoryBean obj) {

    }

    @Override
    protected void saveRelations(SQLiteDatabase db, HistoryBean obj, long id) {

    }

    @Override
    protected void deleteRelations(SQLiteDatabase db, List<HistoryBean> list) {

    }

    @Override
    protected HistoryBean fromCursor(Cursor cursor) {
        HistoryBean object = new HistoryBean();

        object.setPlaceId(cursor.getString(0));
        object.setLatitude(cursor.getDouble(1));
        object.setLongitude(cursor.getDouble(2));
        object.setDisplayName(cursor.getString(3));
        // split takes a regex, so the pipe is escaped; a '|' inside the city or road would shift
        // or cut the pieces, so neither value may contain one.
        String[] addressSplit=cursor.getString(4).split("\\|");
        String city=decodeCity(addressSplit[0]);
        String road=decodeRoad(addressSplit[1]);
        object.setCity(city);
        object.setRoad(road);

        return object;
    }

    /**
     * The placeholder turns into "" rather than null, so a city saved as null reads back as "".
     */
    private String decodeCity(String city){

        if(city.equals("empty_city"))
            return "";
        else
            return city;

    }

    private String decodeRoad(String road){

        if(road.equals("empty_road"))
            return "";
        else
            return road;

    }


}

/*
 * Stores WebcamADSContainer objects in the WebcamAdsContainer table and keeps their webcams in a
 * child table, linked through the containerId column. Saving a container writes its own row, then
 * saveRelations stamps each webcam with the new row id and inserts it. Loading fills the webcam
 * list by querying that id, and deleting removes the webcams of each container. Child access goes
 * through the helper cast to AppDatabase, so the helper must be one or the cast throws.
 */
package it.lorravio.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import it.lorravio.db.AppDatabase;
import it.open.androidlab.dao.AbstractDao;
import it.openreply.qmaplibrary.net.model.Webcam;
import it.openreply.qmaplibrary.net.model.WebcamADSContainer;

import java.util.List;

public class WebcamAdsContainerTable extends AbstractDao {


	/** COLUMNS */

	public static final String ID = "id";
	public static final String LAT = "lat";
	public static final String LON = "lon";
	public static final String NAME = "name";
	public static final String TIMESTAMP = "timestamp";
	

	public WebcamAdsContainerTable(SQLiteOpenHelper db) {
		super(db);
	}

	protected ContentValues toContentValues(WebcamADSContainer object) {
		ContentValues vals = new ContentValues();
		// only a stored container has an id of its own
		if (object.getContainerId() > 0)
			vals.put(BaseColumns._ID, object.getContainerId());
		vals.put(ID, object.getId());
		vals.put(LAT, object.getLat());
		vals.put(LON, object.getLon());
		vals.put(NAME, object.getName());
		// The timestamp is the save time, not a value from the object, so a container read back
		// shows when it was last written.
		vals.put(TIMESTAMP, System.currentTimeMillis());
		return vals;
	}

	protected WebcamADSContainer readFromCursor(Cursor cursor) {
		WebcamADSContainer obj = new WebcamADSContainer();
		obj.setContainerId(cursor.getLong(0));
		obj.setId(cursor.getString(1));
		obj.setLat(cursor.getDouble(2));
		obj.setLon(cursor.getDouble(3));
		obj.setName(cursor.getString(4));
		obj.setTimestamp(cursor.getLong(5));

		return obj;
	}

	@Override
	protected Object fromCursor(Cursor cursor) {
		return readFromCursor(cursor);
	}

	@Override
	protected void deleteRelations(SQLiteDatabase db, List list) {
		if (list!=null)
			for (WebcamADSContainer container: (List<WebcamADSContainer>)list) 
			{
				((AppDatabase) helper).getWebcamAdsDao().delete(db, true, WebcamTable.CONTAINERID, "" + container.getContainerId());
				
			}
	}

	@Override
	protected void loadRelations(SQLiteDatabase db, Object obj) {
		loadWebcams(db, (WebcamADSContainer) obj);
	}

	@Override
	protected void saveRelations(SQLiteDatabase db, Object obj, long id) {
		saveWebcams(db, (WebcamADSContainer) obj, id);
	}

	@Override
	protected ContentValues toContentValues(Object object) {
		return toContentValues((WebcamADSContainer) object);
	}

	protected void loadWebcams(SQLiteDatabase db, WebcamADSContainer container) {

		long atId = container.getContainerId();
		// The container id is bound as text and matches the INTEGER column through type affinity.
		container.setTelecamere(((AppDatabase) helper).getWebcamAdsDao()
				.find(db, true, WebcamTable.CONTAINERID, "" + atId)); 
	}

	protected void saveWebcams(SQLiteDatabase db, WebcamADSContainer container, long containerId) {

		if (container.getTelecamere() != null)
			for (Webcam obj : container.getTelecamere()) {
				// Each webcam object is changed in place to carry the new id: a container saved as
				// row 7 gives its webcams containerId 7, which loadWebcams later looks up.
				obj.setContainerId(containerId);
				((AppDatabase) helper).getWebcamAdsDao().insert(db, obj, false); 
			}

	}
	@Override
	protected String getTableName() {
		return "WebcamAdsContainer";
	}

}

/*
 * Maps saved destinations onto the Favorite table, renaming fields on the way: label goes to name,
 * display name to address, city to town and note to icon.
 */
package it.lorravio.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.lorravio.data.SavedDestination;
import it.open.androidlab.dao.AbstractDao;

import java.util.List;

public class  FavoriteDao extends AbstractDao<SavedDestination> {
	
	public FavoriteDao(SQLiteOpenHelper databaseState) {
		super(databaseState);
		
	}

	@Override
	protected String getTableName() {
		return "Favorite";
	}

	@Override
	protected ContentValues toContentValues(SavedDestination object) {
		
		ContentValues cv = new ContentValues();
		
		// Whatever id the object holds is sent as _id, so the row id comes from the bean rather
		// than being left to AUTOINCREMENT.
		cv.put("_id", object.getId());
		cv.put("name", object.getLabel());
		cv.put("address", object.getDisplayName());
		cv.put("town", object.getCity());
		cv.put("latitude", object.getLat());
		cv.put("longitude", object.getLon());
		cv.put("icon", object.getNote());
		
		return cv;
	}
	
	@Override
	protected void loadRelations(SQLiteDatabase db, SavedDestination obj) {
		 
	}

	@Override
	protected void saveRelations(SQLiteDatabase db, SavedDestination obj, long id) {
	
	}

	@Override
	protected void deleteRelations(SQLiteDatabase db, List<SavedDestination> list) {
		
	}

	@Override
	protected SavedDestination fromCursor(Cursor cursor) {
		SavedDestination object = new SavedDestination();
		// Indexes 0 to 6 follow the CREATE order, so each setter reads the column that
		// toContentValues wrote for the matching field.
		object.setId(cursor.getLong(0));
		object.setLabel(cursor.getString(1));
		object.setDisplayName(cursor.getString(2));
		object.setCity(cursor.getString(3));
		object.setLat(cursor.getDouble(4));
		object.setLon(cursor.getDouble(5));
		object.setNote(cursor.getString(6));
		
		return object;
	}

}

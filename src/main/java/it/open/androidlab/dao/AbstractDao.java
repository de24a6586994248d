/*
 * Generic base for reading and writing one SQLite table, with the table name, row mapping and
 * related-data hooks supplied by subclasses. Most operations take an optional SQLiteDatabase. When
 * it is null, the method opens a connection from the helper and closes it before returning. When
 * it is given, the caller owns it, so several calls can share one connection, as insertAll does.
 * Public methods are synchronized on the DAO instance, so calls on one DAO run one at a time. The
 * relation flags decide whether saveRelations, loadRelations or deleteRelations run alongside the
 * main table operation.
 */
package it.open.androidlab.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.open.androidlab.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractDao<T> {

    /**
     * Supplies every connection this DAO opens itself; connections passed in by callers are never
     * closed here.
     */
    protected SQLiteOpenHelper helper;

    public AbstractDao(SQLiteOpenHelper helper) {
        super();
        this.helper = helper;
    }

    protected abstract String getTableName();

    protected abstract ContentValues toContentValues(T o);

    protected abstract T fromCursor(Cursor c);

    /**
     * Converts the id with string concatenation, so a null id searches for the literal text "null"
     * in the _id column.
     */
    public synchronized boolean existsById(String id) {
        return exists("_id", "" + id);
    }

    /**
     * Counts matching rows with SELECT COUNT(*), which returns one row even when nothing matches,
     * so the result is true only for a count above zero. The column name is pasted into the SQL
     * and only the value is bound as a parameter, so column must be a real column name. The cursor
     * is closed before the connection in the finally block.
     */
    public synchronized boolean exists(String column, String value) {
        boolean result = true;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = helper.getWritableDatabase();
            String sql = "SELECT COUNT(*) FROM " + getTableName() + " WHERE " + column
                    + " = ?";
            c = db.rawQuery(sql, new String[] {
                value
            });
            if (c.moveToFirst()) {
                result = c.getInt(0) > 0;
            } else {
                result = false;
            }
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    public synchronized long insert(T o) {
        return insert(o, false);
    }

    public synchronized List<Long> insertAll(Collection<T> l) {
        return insertAll(l, false);
    }

    /**
     * Passes a null connection so the three-argument insert opens and closes its own.
     */
    public synchronized long insert(T o, boolean insertRelations) {
        return insert(null, o, insertRelations);
    }

    /**
     * Opens a single connection for the whole batch and hands it to each insert, so no per-row
     * open and close happens. The returned ids follow the collection's iteration order, with -1
     * for any row that failed to insert.
     */
    public synchronized List<Long> insertAll(Collection<T> l, boolean insertRelations) {
        List<Long> ll = new LinkedList<Long>();
        SQLiteDatabase db = helper.getWritableDatabase();
        for (T o : l) {
            ll.add(insert(db, o, insertRelations));
        }
        db.close();
        return ll;
    }

    /**
     * Uses CONFLICT_REPLACE, so a row clashing on a unique or primary key replaces the existing
     * one instead of failing. The insert returns the new row id or -1 on error. Relations are
     * saved only after a successful insert, on the same connection and with that row id.
     */
    public synchronized long insert(SQLiteDatabase db, T o, boolean insertRelations) {
        boolean globalTransaction = db == null;
        if (globalTransaction) {
            db = helper.getWritableDatabase();
        }
        long id = db.insertWithOnConflict(getTableName(), null, toContentValues(o),
                SQLiteDatabase.CONFLICT_REPLACE);
        if (insertRelations && id != -1) {
            saveRelations(db, o, id);
        }
        if (globalTransaction) {
            db.close();
        }
        return id;
    }

    public synchronized void deleteAll() {
        deleteAll(false);
    }

    public synchronized void deleteAll(boolean withRelations) {
        deleteAll((SQLiteDatabase) null, withRelations);
    }

    /**
     * A null where clause and null arguments make the delete remove every row in the table.
     */
    public synchronized void deleteAll(SQLiteDatabase db, boolean withRelations) {
        deleteWhere(db, withRelations, null, null);
    }

    public synchronized void deleteById(boolean withRelations, String id) {
        delete(null, withRelations, "_id", id);
    }

    public synchronized void delete(boolean withRelations, String whereField, String whereValue) {
        delete(null, withRelations, whereField, whereValue);
    }

    /**
     * Builds a "field = ?" clause: the field name is pasted in and only the value is bound.
     */
    public synchronized void delete(SQLiteDatabase db, boolean withRelations, String whereField,
            String whereValue) {
        deleteWhere(db, withRelations, whereField + " = ?", new String[] {
            whereValue
        });
    }

    /**
     * When relations are requested, the matching rows are loaded first, without their own
     * relations, so deleteRelations still sees them before the main delete removes them.
     */
    private void deleteWhere(SQLiteDatabase db, boolean withRelations, String whereClause,
            String[] whereArgs) {
        boolean globalTransaction = db == null;
        if (globalTransaction) {
            db = helper.getWritableDatabase();
        }

        if (withRelations) {
            deleteRelations(db, selectWhere(db, false, whereClause, whereArgs));
        }
        db.delete(getTableName(), whereClause, whereArgs);
        if (globalTransaction) {
            db.close();
        }
    }

    public synchronized List<T> findAll() {
        return findAll(null, false);
    }

    public synchronized List<T> findAll(boolean loadRelations) {
        return findAll(null, loadRelations);
    }

    public synchronized List<T> findAll(SQLiteDatabase db, boolean loadRelations) {
        return selectWhere(db, loadRelations, null, null);
    }

    public synchronized List<T> find(SQLiteDatabase db, boolean loadRelations, String whereField,
            String whereValue) {
        return selectWhere(db, loadRelations, whereField + " = ?", new String[] {
            whereValue
        });
    }

    /**
     * The table name is wrapped in single quotes in the SQL. Rows are mapped through fromCursor in
     * cursor order. Relations are loaded only after the cursor is closed, on the same connection.
     * Any exception is logged and the rows collected so far are returned, so callers get a
     * possibly shorter list rather than an error.
     */
    private List<T> selectWhere(SQLiteDatabase db, boolean loadRelations, String whereClause,
            String[] whereArgs) {
        boolean globalTransaction = db == null;
        if (globalTransaction) {
            db = helper.getWritableDatabase();
        }
        String sql = "SELECT * FROM '" + getTableName() + "'";
        if (whereClause != null) {
            sql += " WHERE " + whereClause;
        }
        Cursor c = db.rawQuery(sql, whereArgs);
        List<T> l = new ArrayList<T>();
        try {
            while (c.moveToNext()) {
                l.add(fromCursor(c));
            }
            c.close();

            if (loadRelations) {
                for (T o : l) {
                    loadRelations(db, o);
                }
            }
            if (globalTransaction) {
                db.close();
            }
        } catch (Exception e) {
            Logger.log(e);
            Logger.log("AbstractDAO", e.getMessage());
        }
        return l;
    }

    public synchronized T findOne(boolean loadRelations, String whereField, String whereValue) {
        return findFirst(null, loadRelations, whereField, whereValue);
    }

    /**
     * Returns the first row in query order, or null when no row matches the field and value.
     */
    public synchronized T findFirst(SQLiteDatabase db, boolean loadRelations, String whereField,
            String whereValue) {
        T result = null;
        List<T> l = find(db, loadRelations, whereField, whereValue);
        if (l != null && !l.isEmpty()) {
            result = l.get(0);
        }
        return result;
    }

    /**
     * Receives the id returned by the insert, so related rows can reference the row just written.
     */
    protected abstract void saveRelations(SQLiteDatabase db, T o, long id);

    protected abstract void loadRelations(SQLiteDatabase db, T o);

    /**
     * Receives the rows that match the delete condition, read before they are removed.
     */
    protected abstract void deleteRelations(SQLiteDatabase db, List<T> l);

}

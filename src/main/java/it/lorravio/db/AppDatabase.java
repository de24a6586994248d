/*
 * Manages the app's SQLite file. onCreate builds every table at the current schema, and onUpgrade
 * brings older files forward by adding the tables and columns that each later version introduced.
 * Each getter creates its DAO on first call and returns that same instance afterwards. Each DAO
 * gets this helper, which RouteDao casts back to reach its sibling DAOs. A schema change has to go
 * into both onCreate and onUpgrade, in the same column order, so that new and upgraded files end
 * with the same tables.
 */
package it.lorravio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.lorravio.db.dao.AlarmDao;
import it.lorravio.db.dao.CooPointDao;
import it.lorravio.db.dao.FavoriteDao;
import it.lorravio.db.dao.HistoryDao;
import it.lorravio.db.dao.RouteDao;
import it.lorravio.db.dao.RouteInputDao;
import it.lorravio.db.dao.RouteInstructionTable;
import it.lorravio.db.dao.RoutePointTable;
import it.lorravio.db.dao.ServiceBeanTable;
import it.lorravio.db.dao.WebcamAdsContainerTable;
import it.lorravio.db.dao.WebcamAdsTable;
import it.lorravio.db.dao.WebcamTable;
import it.open.androidlab.dao.DeleteDatabaseTask;
import it.open.androidlab.util.Logger;

/**
 * Opens LorraVioDB.db. The DAOs read rows by column position, so the column order in each CREATE
 * statement has to stay as it is.
 */
public class AppDatabase extends SQLiteOpenHelper {

    public static final String TAG=AppDatabase.class.getSimpleName();

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files, so each raise
     * needs a matching oldVersion check there.
     */
    public static final int VERSION_DB = 3;

    /**
     * DAO cache: each field stays null until its getter first runs, then holds that single
     * instance for the helper's lifetime.
     */
    private FavoriteDao favoriteDao;
    private HistoryDao historyDao;
    private RouteInputDao routeInputDao;
    private RouteInstructionTable routeInstructionDao;
    private RoutePointTable routePointDao;
    private RouteDao routeDao;
    private AlarmDao alarmDao;
    private CooPointDao cooPointDao;
    private WebcamTable webcamDao;
    private WebcamAdsTable webcamAdsDao;
    private WebcamAdsContainerTable webcamAdsContainerDao;
    private ServiceBeanTable serviceBeanDao;

    public AppDatabase(Context context) {
        // Creating the helper does not open the file; SQLiteOpenHelper opens it, and runs onCreate
        // or onUpgrade, on the first getReadableDatabase or getWritableDatabase call.
        super(context, "LorraVioDB.db", null, VERSION_DB);
    }

    // CREATE ALL TABLES
    @Override
    public void onCreate(SQLiteDatabase db) {

        //create favorite table
        executeSql(db, "CREATE TABLE 'Favorite' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  , 'name' TEXT , 'address' TEXT , 'town' TEXT , 'latitude' REAL NOT NULL , 'longitude' REAL NOT NULL , 'icon' TEXT )");

        //create history table
        executeSql(db, "CREATE TABLE 'History' ('_id' TEXT PRIMARY KEY NOT NULL  , 'latitude' REAL NOT NULL , 'longitude' REAL NOT NULL , 'display_name' TEXT , 'address' TEXT )");

        //create route_input table
        executeSql(db, "CREATE TABLE 'Route_input' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  , 'route_id' INTEGER NOT NULL , 'number' INTEGER NOT NULL , 'latitude' REAL NOT NULL , 'longitude' REAL NOT NULL , 'display_name' TEXT NOT NULL)");

        //create route_instruction table
        executeSql(db, "CREATE TABLE 'Route_instruction' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  , 'route_id' INTEGER NOT NULL , 'number' INTEGER NOT NULL , 'direction' TEXT , 'street_name' TEXT , 'distance' TEXT , 'geometry_position' INTEGER , 'instruction_time' INTEGER , 'distance_unit' TEXT , 'direction_type' TEXT , 'azimut' REAL )");

        //create route_point table
        executeSql(db, "CREATE TABLE 'Route_point' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  , 'route_id' INTEGER NOT NULL , 'number' INTEGER NOT NULL , 'latitude' REAL NOT NULL , 'longitude' REAL NOT NULL) ");

        //create route table
        executeSql(db, "CREATE TABLE 'Route' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  , 'path_id' TEXT , 'custom_route_name' TEXT , 'route_name' TEXT , 'distance' INTEGER , 'geometry' TEXT , 'start_point' TEXT , 'end_point' TEXT )");

        //create destination table
        executeSql(db, "CREATE TABLE 'Destination' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  , 'latitude' REAL , 'longitude' REAL , 'timestamp' LONG )");

        //create cooPoint table
        executeSql(db, "CREATE TABLE 'CooPoint' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  , 'speed' INTEGER NOT NULL , 'heading' TEXT NOT NULL , 'timestamp' INTEGER NOT NULL , 'latitude' REAL NOT NULL , 'longitude' REAL NOT NULL )");

        //create alarm table
        executeSql(db, "CREATE TABLE 'Alarm' ('routeID' TEXT PRIMARY KEY NOT NULL  , 'date' TEXT NOT NULL , 'repeat' TEXT )");

        //create webcam table
        executeSql(db, "CREATE TABLE 'Webcam' ('_id' INTEGER PRIMARY KEY NOT NULL , 'lat' REAL NOT NULL , 'lon' REAL NOT NULL , 'name' TEXT NOT NULL , 'placeholder' TEXT, 'url_detail' TEXT, 'containerId' INTEGER, 'timestamp' INTEGER)");

        //create webcam ads container table
        executeSql(db, "CREATE TABLE 'WebcamAdsContainer' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  , 'id' TEXT NOT NULL , 'lat' REAL NOT NULL , 'lon' REAL NOT NULL , 'name' TEXT NOT NULL , 'timestamp' INTEGER)");

        //create webcam ads table
        executeSql(db, "CREATE TABLE 'WebcamAds' ('_id' INTEGER PRIMARY KEY NOT NULL , 'lat' REAL NOT NULL , 'lon' REAL NOT NULL , 'name' TEXT NOT NULL , 'placeholder' TEXT, 'url_detail' TEXT, 'containerId' INTEGER, 'timestamp' INTEGER)");

        //create serviceBean table
        executeSql(db, "CREATE TABLE 'ServiceBean' ('id_reg_all' TEXT PRIMARY KEY NOT NULL  , 'time' TEXT , 'return_code' INTEGER , 'return_msg' TEXT , 'response' TEXT )");

    }

    /**
     * The oldVersion checks add up in order: upgrading from 1 to 3 runs both blocks, and from 2 to
     * 3 only the second, so each older file receives every change made after its version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < 2) {
            //create webcam ads container table
            executeSql(db, "CREATE TABLE 'WebcamAdsContainer' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  , 'id' TEXT NOT NULL , 'lat' REAL NOT NULL , 'lon' REAL NOT NULL , 'name' TEXT NOT NULL , 'timestamp' INTEGER)");

            //create webcam ads table
            executeSql(db, "CREATE TABLE 'WebcamAds' ('_id' INTEGER PRIMARY KEY NOT NULL , 'lat' REAL NOT NULL , 'lon' REAL NOT NULL , 'name' TEXT NOT NULL , 'placeholder' TEXT, 'url_detail' TEXT, 'containerId' INTEGER, 'timestamp' INTEGER)");

            // The four columns are appended after the existing ones, which gives the same order as
            // onCreate's Webcam table that positional reads depend on; existing rows get NULL in
            // them. These ALTER statements call db.execSQL directly, so they are not logged.
            db.execSQL("ALTER TABLE `Webcam` ADD COLUMN placeholder TEXT;");
            db.execSQL("ALTER TABLE `Webcam` ADD COLUMN url_detail TEXT;");
            db.execSQL("ALTER TABLE `Webcam` ADD COLUMN containerId INTEGER;");
            db.execSQL("ALTER TABLE `Webcam` ADD COLUMN timestamp INTEGER;");

        }
        // ServiceBean is the only addition in version 3.
        if (oldVersion < 3) {
            //create serviceBean table
            executeSql(db, "CREATE TABLE 'ServiceBean' ('id_reg_all' TEXT PRIMARY KEY NOT NULL  , 'time' TEXT , 'return_code' INTEGER , 'return_msg' TEXT , 'response' TEXT )");

        }

    }

    /**
     * The empty body replaces SQLiteOpenHelper's default, which throws on downgrade; here the
     * tables are left as they are and the stored version is simply lowered to newVersion.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    public static void deleteDatabase(Context context) {
        // The name must match the one given to the constructor, or a different file would be
        // targeted.
        new DeleteDatabaseTask(context).execute("LorraVioDB.db");
    }

    /**
     * Static so both schema callbacks, which receive the database as a parameter, can share it;
     * each statement is logged before it runs.
     */
    public static void executeSql(SQLiteDatabase db, String sql) {
        Logger.log(TAG,"query executed: "+sql);
        db.execSQL(sql);
    }

    //***************************************
    // GETTERS TABLES DAO METHODS
    //***************************************

    public FavoriteDao getFavoriteDao() {
        // Lazy creation with a plain null check; every later call returns the same FavoriteDao.
        if (favoriteDao == null) favoriteDao = new FavoriteDao(this);
        return favoriteDao;
    }

    public HistoryDao getHistoryDao() {
        if (historyDao == null) historyDao = new HistoryDao(this);
        return historyDao;
    }

    public RouteInputDao getRouteInputDao() {
        if (routeInputDao == null) routeInputDao = new RouteInputDao(this);
        return routeInputDao;
    }

    public RouteInstructionTable getRouteInstructionDao() {
        if (routeInstructionDao == null) routeInstructionDao = new RouteInstructionTable(this);
        return routeInstructionDao;
    }

    public RoutePointTable getRoutePointDao() {
        if (routePointDao == null) routePointDao = new RoutePointTable(this);
        return routePointDao;
    }

    /**
     * RouteDao reaches the instruction, input, point and alarm DAOs through these getters, so it
     * shares the instances cached here.
     */
    public RouteDao getRouteDao() {
        if (routeDao == null) routeDao = new RouteDao(this);
        return routeDao;
    }

    public CooPointDao getCooPointDao() {
        if (cooPointDao == null) cooPointDao = new CooPointDao(this);
        return cooPointDao;
    }

    public WebcamTable getWebcamDao() {
        if (webcamDao == null) webcamDao = new WebcamTable(this);
        return webcamDao;
    }

    public WebcamAdsTable getWebcamAdsDao() {
        if (webcamAdsDao == null) webcamAdsDao = new WebcamAdsTable(this);
        return webcamAdsDao;
    }

    public WebcamAdsContainerTable getWebcamAdsContainerDao() {
        if (webcamAdsContainerDao == null) webcamAdsContainerDao = new WebcamAdsContainerTable(this);
        return webcamAdsContainerDao;
    }

    /**
     * Alarm rows are keyed by a route's path id rather than its row id.
     */
    public AlarmDao getAlarmDao() {
        if (alarmDao == null) alarmDao = new AlarmDao(this);
        return alarmDao;
    }

    /**
     * The ServiceBean table exists only from schema version 3, so this DAO needs a file that
     * onCreate or the oldVersion < 3 step has set up.
     */
    public ServiceBeanTable getServiceBeanDao() {
        if (serviceBeanDao == null) serviceBeanDao = new ServiceBeanTable(this);
        return serviceBeanDao;
    }

}

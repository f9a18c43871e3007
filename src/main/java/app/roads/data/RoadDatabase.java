/*
 * Keeps the app's road data in a local SQLite file (roads and their interchanges, service plazas
 * with their fuel, restaurant and other services, traffic alerts, cameras and favorites, commuter
 * lots and announcement distances) and maps rows to and from model entities. getInstance hands out
 * one shared helper; on first open the framework calls onCreate to build every table at the
 * current schema, or onUpgrade to replay SQL asset scripts through runMigrationFile and
 * executeSqlScript. Each reader opens a cursor, copies columns into entities, catches and logs any
 * exception and returns what it had collected, so callers get an empty or partial result rather
 * than an error. The insert, update and delete methods each run inside a transaction that commits
 * only if setTransactionSuccessful is reached before endTransaction. Plaza reads fan out: every
 * plaza row triggers three joined queries against SERVICES for its fuel, restaurants and other
 * services.
 */
package app.roads.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.model.service.AlertEntity;
import app.model.service.CameraEntity;
import app.model.service.CommuterLotEntity;
import app.model.service.Entity;
import app.model.service.FuelEntity;
import app.model.service.InterchangeEntity;
import app.model.service.OtherServiceEntity;
import app.model.service.RestaurantEntity;
import app.model.service.RoadEntity;
import app.model.service.ServiceEntity;
import app.model.service.ServicePlaza;
import app.model.service.UniversalService;

import app.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * As a SQLiteOpenHelper subclass, the database file is opened lazily by the first
 * getReadableDatabase or getWritableDatabase call, and that call is where onCreate or onUpgrade
 * run. Methods that use a database but are not handed one fetch it through one of those calls each
 * time rather than keeping it in a field.
 */
public class RoadDatabase extends SQLiteOpenHelper {

	/**
	 * Holds the helper created by getInstance; being public and non-final, it can also be read or
	 * reassigned without going through that synchronized method.
	 */
	public static RoadDatabase instance;

	/**
	 * Kept for onUpgrade, which needs it to open migration scripts from the app's assets; when
	 * built by getInstance this is the application context.
	 */
	public final Context context;

	/**
	 * Passes the file name and schema version 23 to the framework, which compares 23 with the
	 * version stored in the file and calls onCreate for a new file or onUpgrade with the stored
	 * number for an older one. The null factory selects the default cursor type, and constructing
	 * the helper does not yet open the file.
	 */
	public RoadDatabase(Context context) {
		super(context, "landmarks.db", null, 23);
        this.context = context;
	}

    /**
     * Synchronized so two threads racing through the first call cannot each build a helper. The
     * application context is stored so the long-lived singleton does not keep an Activity or other
     * short-lived context reachable; on later calls the context argument is ignored and the
     * existing helper is returned.
     */
    public static synchronized RoadDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new RoadDatabase(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Splits a script into statements by line: lines accumulate until one ends with a semicolon,
     * and the accumulated text then runs as a single execSQL call. For example the lines "CREATE
     * TABLE T(" and "A TEXT);" run together as one statement. A semicolon followed by trailing
     * spaces does not end a statement, and text after the last terminating line is never executed.
     */
    public final void executeSqlScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
        StringBuilder sqlStatement = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // The newline keeps words from adjacent lines apart and ends any "--" SQL comment at
            // its own line instead of letting it hide the next one.
            sqlStatement.append(line).append("\n");
            // If SQLite statement is complete...
            if (line.endsWith(";")) {
            	sqlStatement.toString();
                db.execSQL(sqlStatement.toString());
                // A fresh builder starts the next statement empty, so text already executed is not
                // sent again.
                sqlStatement = new StringBuilder();
            }
        }
    }

    /**
     * Writes one alert with INSERT OR REPLACE semantics: ALERT_ID is the primary key of ALERTS, so
     * saving an alert whose id already exists replaces the old row rather than adding a second.
     * DB_LAST_UPDATED records when this copy was written, separate from the event's own timestamp.
     */
    public void insertAlert(AlertEntity alert) {
        SQLiteDatabase database = getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("ALERT_ID", alert.getId());
            contentValues.put("EVENT_TYPE", alert.eventType);
            contentValues.put("EVENT_DESC", alert.eventDesc);
            contentValues.put("ROUTE", alert.route);
            contentValues.put("DIRECTION", alert.direction);
            contentValues.put("EXPIRATION", alert.expiration);
            contentValues.put("MILEPOST", alert.milepost);
            contentValues.put("LATITUDE", alert.latitude);
            contentValues.put("LONGITUDE", alert.longitude);
            contentValues.put("EVENT_LAST_UPDATED", alert.eventLastUpdated);
            contentValues.put("DB_LAST_UPDATED", System.currentTimeMillis());
            // replaceOrThrow raises on failure instead of returning -1, so the catch below runs
            // and endTransaction rolls the write back because setTransactionSuccessful was
            // skipped.
            database.replaceOrThrow("ALERTS", null, contentValues);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
        	database.endTransaction();
        }
    }

    /**
     * Reads every stored alert in whatever order SQLite returns the rows, since the query has no
     * ORDER BY, including alerts whose expiration has passed unless deleteExpiredAlerts ran first.
     */
    public ArrayList<AlertEntity> getAlerts() {
        ArrayList<AlertEntity> list = new ArrayList<AlertEntity>();

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM ALERTS;", null);
            while (cursor.moveToNext()) {
            	String alertId = cursor.getString(cursor.getColumnIndex("ALERT_ID"));
            	String eventType = cursor.getString(cursor.getColumnIndex("EVENT_TYPE"));
            	String eventDesc = cursor.getString(cursor.getColumnIndex("EVENT_DESC"));
            	String route = cursor.getString(cursor.getColumnIndex("ROUTE"));   
            	String direction = cursor.getString(cursor.getColumnIndex("DIRECTION"));
            	double milepost = cursor.getDouble(cursor.getColumnIndex("MILEPOST"));
            	double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
            	double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
            	long eventLastUpdated = cursor.getLong(cursor.getColumnIndex("EVENT_LAST_UPDATED"));
            	// A NULL EXPIRATION becomes -1, the marker for an alert with no end time; these
            	// are the rows deleteExpiredAlerts never removes.
            	long expiration = (cursor.isNull(cursor.getColumnIndex("EXPIRATION"))) ? -1 : cursor.getLong(cursor.getColumnIndex("EXPIRATION"));
            	
            	// The constructor takes no expiration, so it is set on the entity afterwards.
            	AlertEntity alertEntity = new AlertEntity(alertId, eventType, eventDesc, route, direction, milepost, latitude, longitude, eventLastUpdated);
            	alertEntity.expiration = expiration;
            	list.add(alertEntity);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Reads all commuter lots in table order; the TITLE column supplies the entity's name.
     */
    public ArrayList<CommuterLotEntity> getCommuterLots() {
        ArrayList<CommuterLotEntity> list = new ArrayList<CommuterLotEntity>();

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM COMMUTER_LOTS;", null);
            while (cursor.moveToNext()) {
            	String commuterLotId = cursor.getString(cursor.getColumnIndex("COMMUTER_LOT_ID"));
            	String name = cursor.getString(cursor.getColumnIndex("TITLE"));
            	String exitId = cursor.getString(cursor.getColumnIndex("EXIT_ID"));
            	// LIGHTED and PAVED are numeric flags where only the value 1 counts as true; 0, 2
            	// or any other number reads as false.
            	boolean lighted = (cursor.getLong(cursor.getColumnIndex("LIGHTED")) == 1);  
            	boolean paved =	(cursor.getLong(cursor.getColumnIndex("PAVED")) == 1);
            	int numSpaces = cursor.getInt(cursor.getColumnIndex("NUM_SPACES"));
            	String runBy = cursor.getString(cursor.getColumnIndex("RUN_BY"));
            	String comments = cursor.getString(cursor.getColumnIndex("COMMENTS"));
            	double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
            	double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
            	
            	CommuterLotEntity commuterLotEntity = new CommuterLotEntity(commuterLotId, name, exitId, lighted, paved, numSpaces, runBy, comments, latitude, longitude);
            	list.add(commuterLotEntity);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Lists other services across all plazas by joining each OTHER_SERVICES row to its SERVICES
     * row for name, image and link; the inner join drops rows whose SERVICE_ID has no SERVICES
     * entry. Aliases such as PLAZAID for TPID are the names the column lookups below rely on.
     */
    public ArrayList<OtherServiceEntity> getOtherServices() {
        ArrayList<OtherServiceEntity> list = new ArrayList<OtherServiceEntity>();

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT SERVICES.NAME NAME,SERVICES.IMAGE_URL IMG,OTHER_SERVICES.TPID PLAZAID,OTHER_SERVICES.SEASONAL SEASONAL,OTHER_SERVICES.ADDITIONAL_INFO ADDITIONAL,SERVICES.INFO_URL URL FROM OTHER_SERVICES JOIN SERVICES ON OTHER_SERVICES.SERVICE_ID=SERVICES.SERVICE_ID;", null);
            while (cursor.moveToNext()) {
            	String name = cursor.getString(cursor.getColumnIndex("NAME"));
            	String tpid = cursor.getString(cursor.getColumnIndex("PLAZAID"));
            	// SEASONAL is true only when stored as exactly 1.
            	boolean seasonal = (cursor.getInt(cursor.getColumnIndex("SEASONAL")) == 1);
            	String imageUrl = cursor.getString(cursor.getColumnIndex("IMG"));
            	String additionalInfo = cursor.getString(cursor.getColumnIndex("ADDITIONAL"));
            	String url = cursor.getString(cursor.getColumnIndex("URL"));
            	
            	OtherServiceEntity otherServiceEntity = new OtherServiceEntity(tpid, seasonal);
            	otherServiceEntity.name = name;
            	otherServiceEntity.imageUrl = imageUrl;
            	otherServiceEntity.additionalInfo = additionalInfo;
            	otherServiceEntity.infoUrl = url;
            	list.add(otherServiceEntity);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the bare FUEL rows without joining SERVICES, so each entity carries only its plaza
     * TPID and service id; getFuelStopsForPlaza is the variant that fills in names and links.
     */
    public ArrayList<FuelEntity> getFuelStops() {
        ArrayList<FuelEntity> list = new ArrayList<FuelEntity>();

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM FUEL;", null);
            while (cursor.moveToNext()) {
            	String serviceId = cursor.getString(cursor.getColumnIndex("SERVICE_ID"));
            	String tpid = cursor.getString(cursor.getColumnIndex("TPID"));
            	
            	FuelEntity fuelEntity = new FuelEntity(tpid);
            	fuelEntity.setServiceId(serviceId);
            	list.add(fuelEntity);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * As in getFuelStops, only the service id and plaza TPID of each RESTAURANTS row are copied;
     * names and hours come from getRestaurantsForPlaza.
     */
    public ArrayList<RestaurantEntity> getRestaurants() {
        ArrayList<RestaurantEntity> list = new ArrayList<RestaurantEntity>();

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM RESTAURANTS;", null);
            while (cursor.moveToNext()) {
            	String serviceId = cursor.getString(cursor.getColumnIndex("SERVICE_ID"));
            	String tpid = cursor.getString(cursor.getColumnIndex("TPID"));
            	
            	RestaurantEntity restaurantEntity = new RestaurantEntity();
            	restaurantEntity.serviceId = serviceId;
            	restaurantEntity.tpid = tpid;
            	list.add(restaurantEntity);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

	/**
	 * Removes alerts whose EXPIRATION lies before the current time in epoch milliseconds, leaving
	 * rows with NULL EXPIRATION. The time is bound as a string, and because EXPIRATION has NUMERIC
	 * affinity SQLite converts it to a number, so the comparison is numeric: an expiration of 1000
	 * is deleted while one in the future stays. Returns false only when an exception was caught,
	 * in which case the rollback keeps every row.
	 */
	public boolean deleteExpiredAlerts() {
		boolean succeeded = true;
        SQLiteDatabase database = getWritableDatabase();
        
        database.beginTransaction();
        try {
            String whereClause = "EXPIRATION IS NOT NULL AND EXPIRATION < ?";
            database.delete("ALERTS", whereClause,
                new String[] { String.valueOf(System.currentTimeMillis()) });
            database.setTransactionSuccessful();
        } catch (Exception e) {
        	succeeded = false;
            ErrorLogger.getInstance().logException(e);
        } finally {
        	database.endTransaction();
        }
        return succeeded;
    }
	
	/**
	 * Passing null makes queryPlazas fall back to selecting every row of PLAZAS.
	 */
	public ArrayList<ServicePlaza> getPlazas() {
	    return queryPlazas(null);
	}
	
	/**
	 * Runs the given SQL, or SELECT * FROM PLAZAS when it is null, and builds one ServicePlaza per
	 * row. The query must return PLAZA_ID, TITLE, ROUTE, DIRECTION, LOCATION, IMAGE_URL, MILEPOST,
	 * LATITUDE and LONGITUDE; if one is missing, reading it throws, the exception is logged and
	 * only the plazas mapped before it are returned. No arguments are bound, so any values must
	 * already be in the SQL text.
	 */
	public final ArrayList<ServicePlaza> queryPlazas(String sql) {
        ArrayList<ServicePlaza> list = new ArrayList<ServicePlaza>();

        sql = (sql != null) ? sql : "SELECT * FROM PLAZAS;";
        
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
            	String plazaId = cursor.getString(cursor.getColumnIndex("PLAZA_ID"));
            	String title = cursor.getString(cursor.getColumnIndex("TITLE"));
            	String route = cursor.getString(cursor.getColumnIndex("ROUTE"));
            	String direction = cursor.getString(cursor.getColumnIndex("DIRECTION"));
            	String location = cursor.getString(cursor.getColumnIndex("LOCATION"));
            	String imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
            	double milepost = cursor.getDouble(cursor.getColumnIndex("MILEPOST"));
            	double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
            	double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
            	
            	ServicePlaza servicePlaza = new ServicePlaza(plazaId, title, route, direction, location, milepost, latitude, longitude);
            	// Each plaza triggers three more queries while the outer cursor is still open, so
            	// N plazas cost 1 + 3N queries; 40 plazas, for example, mean 121 queries.
            	servicePlaza.setFuel(getFuelStopsForPlaza(plazaId));
            	servicePlaza.setRestaurants(getRestaurantsForPlaza(plazaId));
            	servicePlaza.setOtherServices(getOtherServicesForPlaza(plazaId));
            	
            	// A NULL IMAGE_URL leaves whatever image URL the ServicePlaza constructor set,
            	// whereas getPlaza assigns the column value even when it is null.
            	if (imageUrl != null) {
            		servicePlaza.setImageUrl(imageUrl);
            	}
            	
            	list.add(servicePlaza);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
	
	/**
	 * Looks a camera up by id, bound as a parameter. CAMERA_ID is the primary key, so at most one
	 * row matches; null is returned when the id is unknown or the read fails.
	 */
	public CameraEntity getCamera(String cameraId) {
        String sql = "SELECT * FROM CAMERAS WHERE CAMERA_ID = ?;";
        
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        CameraEntity cameraEntity = null;
        
        try {
            cursor = database.rawQuery(sql, new String[] { cameraId });
            while (cursor.moveToNext()) {
            	String id = cursor.getString(cursor.getColumnIndex("CAMERA_ID"));
            	String cameraDesc = cursor.getString(cursor.getColumnIndex("CAMERA_DESC"));
            	String cameraVideoUrl= cursor.getString(cursor.getColumnIndex("VIDEO_URL"));
            	String active = cursor.getString(cursor.getColumnIndex("ACTIVE"));
            	String directionDesc = cursor.getString(cursor.getColumnIndex("DIRECTION_DESC"));
            	String route = cursor.getString(cursor.getColumnIndex("ROUTE"));
            	String groupId = cursor.getString(cursor.getColumnIndex("GROUP_ID"));
                double milepost = cursor.getDouble(cursor.getColumnIndex("MILEPOST"));
            	double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                long cameraLastUpdated = cursor.getLong(cursor.getColumnIndex("CAMERA_LAST_UPDATED"));
                
            	cameraEntity = new CameraEntity(id, cameraDesc, cameraVideoUrl, active, directionDesc, route, groupId, milepost, latitude, longitude, cameraLastUpdated);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return cameraEntity;
    }

    /**
     * Lists the fuel services at one plaza by joining FUEL rows whose TPID equals plazaId to
     * SERVICES for name, image and info link; plazaId becomes each entity's TPID, and an unknown
     * plaza gives an empty list.
     */
    public final ArrayList<FuelEntity> getFuelStopsForPlaza(String plazaId) {
        ArrayList<FuelEntity> list = new ArrayList<FuelEntity>();

        String[] selectionArgs = { plazaId };
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT SERVICES.NAME NAME,SERVICES.IMAGE_URL IMG,FUEL.ADDITIONAL_INFO ADDITIONAL,SERVICES.INFO_URL URL FROM FUEL JOIN SERVICES ON FUEL.SERVICE_ID=SERVICES.SERVICE_ID WHERE FUEL.TPID=?;", selectionArgs);
            while (cursor.moveToNext()) {
            	String name = cursor.getString(cursor.getColumnIndex("NAME"));
            	String imageUrl = cursor.getString(cursor.getColumnIndex("IMG"));
            	String additionalInfo = cursor.getString(cursor.getColumnIndex("ADDITIONAL"));
            	String url = cursor.getString(cursor.getColumnIndex("URL"));
    
            	FuelEntity fuelEntity = new FuelEntity(plazaId);
            	fuelEntity.name = name;
            	fuelEntity.imageUrl = imageUrl;
            	fuelEntity.setAdditionalInfo(additionalInfo);
            	fuelEntity.infoUrl = url;
            	list.add(fuelEntity);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * Finds the interchange with the given toll id and resolves its road name with a nested
     * getRoadName query. INTERCHANGES is keyed by ROAD_ID and TOLL_ID together, so one toll id may
     * appear on several roads; the loop then returns the last row read, and null when nothing
     * matches.
     */
    public InterchangeEntity getInterchange(String tollId) {
        String sql = "SELECT * FROM INTERCHANGES WHERE TOLL_ID = ?";
        
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        InterchangeEntity interchange = null;
        
        try {
            cursor = database.rawQuery(sql, new String[] { tollId });
            while (cursor.moveToNext()) {
            	String roadId = cursor.getString(cursor.getColumnIndex("ROAD_ID"));
                String type = cursor.getString(cursor.getColumnIndex("TYPE"));
                String exitId = cursor.getString(cursor.getColumnIndex("EXIT_ID"));
                String title = cursor.getString(cursor.getColumnIndex("TITLE"));
                double milepost = cursor.getDouble(cursor.getColumnIndex("MILEPOST"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                
                // getRoadName returns an empty string, not null, for a road id absent from ROADS,
                // so the entity's road name may be empty.
                String roadName = getRoadName(roadId);
                interchange = new InterchangeEntity(roadName, type, exitId, tollId, title, milepost, latitude, longitude);
            }

        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return interchange;
    }
    
    /**
     * Same join as getOtherServices limited to one plaza's TPID; plazaId is used as each entity's
     * TPID, and SEASONAL reads as true only when it is 1.
     */
    public final ArrayList<OtherServiceEntity> getOtherServicesForPlaza(String plazaId) {
        ArrayList<OtherServiceEntity> list = new ArrayList<OtherServiceEntity>();

        String[] selectionArgs = { plazaId };
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT SERVICES.NAME NAME,SERVICES.IMAGE_URL IMG,OTHER_SERVICES.SEASONAL SEASONAL,OTHER_SERVICES.ADDITIONAL_INFO ADDITIONAL,SERVICES.INFO_URL URL FROM OTHER_SERVICES JOIN SERVICES ON OTHER_SERVICES.SERVICE_ID=SERVICES.SERVICE_ID WHERE OTHER_SERVICES.TPID=?;", selectionArgs);
            while (cursor.moveToNext()) {
            	String name = cursor.getString(cursor.getColumnIndex("NAME"));
            	boolean seasonal = (cursor.getInt(cursor.getColumnIndex("SEASONAL")) == 1);
            	String imageUrl = cursor.getString(cursor.getColumnIndex("IMG"));
            	String additionalInfo = cursor.getString(cursor.getColumnIndex("ADDITIONAL"));
            	String url = cursor.getString(cursor.getColumnIndex("URL"));
    
            	OtherServiceEntity otherServiceEntity = new OtherServiceEntity(plazaId, seasonal);
            	otherServiceEntity.name = name;
            	otherServiceEntity.imageUrl = imageUrl;
            	otherServiceEntity.additionalInfo = additionalInfo;
            	otherServiceEntity.infoUrl = url;
            	list.add(otherServiceEntity);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * Loads each restaurant at one plaza with its SERVICES name, image and link, plus four
     * day/hours groups. Each group's days, hours and display string are copied unchanged, so a
     * NULL column stays null on the entity; OPEN_24_HRS counts as true only when it is 1.
     */
    public final ArrayList<RestaurantEntity> getRestaurantsForPlaza(String plazaId) {
        ArrayList<RestaurantEntity> list = new ArrayList<RestaurantEntity>();

        String[] selectionArgs = { plazaId };
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT SERVICES.NAME NAME,SERVICES.IMAGE_URL IMG,SERVICES.INFO_URL URL,RESTAURANTS.OPEN_24_HRS OPEN24,RESTAURANTS.ADDITIONAL_INFO ADDITIONAL,RESTAURANTS.DAYS_1 DAYS_1,RESTAURANTS.HOURS_1 HOURS_1,RESTAURANTS.HOURS_DISPLAY_1 HOURS_DISPLAY_1,RESTAURANTS.DAYS_2 DAYS_2,RESTAURANTS.HOURS_2 HOURS_2,RESTAURANTS.HOURS_DISPLAY_2 HOURS_DISPLAY_2,RESTAURANTS.DAYS_3 DAYS_3,RESTAURANTS.HOURS_3 HOURS_3,RESTAURANTS.HOURS_DISPLAY_3 HOURS_DISPLAY_3,RESTAURANTS.DAYS_4 DAYS_4,RESTAURANTS.HOURS_4 HOURS_4,RESTAURANTS.HOURS_DISPLAY_4 HOURS_DISPLAY_4 FROM RESTAURANTS JOIN SERVICES ON RESTAURANTS.SERVICE_ID=SERVICES.SERVICE_ID WHERE RESTAURANTS.TPID=?;", selectionArgs);
            while (cursor.moveToNext()) {
            	String name = cursor.getString(cursor.getColumnIndex("NAME"));
            	boolean open24 = (cursor.getInt(cursor.getColumnIndex("OPEN24")) == 1);
            	String imageUrl = cursor.getString(cursor.getColumnIndex("IMG"));
            	String additionalInfo = cursor.getString(cursor.getColumnIndex("ADDITIONAL"));
            	String day1 = cursor.getString(cursor.getColumnIndex("DAYS_1"));
            	String hours1 = cursor.getString(cursor.getColumnIndex("HOURS_1"));
            	String hoursDisplay1 = cursor.getString(cursor.getColumnIndex("HOURS_DISPLAY_1"));
            	String day2 = cursor.getString(cursor.getColumnIndex("DAYS_2"));
            	String hours2 = cursor.getString(cursor.getColumnIndex("HOURS_2"));
            	String hoursDisplay2 = cursor.getString(cursor.getColumnIndex("HOURS_DISPLAY_2"));
            	String day3 = cursor.getString(cursor.getColumnIndex("DAYS_3"));
            	String hours3 = cursor.getString(cursor.getColumnIndex("HOURS_3"));
            	String hoursDisplay3 = cursor.getString(cursor.getColumnIndex("HOURS_DISPLAY_3"));
            	String day4 = cursor.getString(cursor.getColumnIndex("DAYS_4"));
            	String hours4 = cursor.getString(cursor.getColumnIndex("HOURS_4"));
            	String hoursDisplay4 = cursor.getString(cursor.getColumnIndex("HOURS_DISPLAY_4"));
            	String url = cursor.getString(cursor.getColumnIndex("URL"));
    
            	RestaurantEntity restaurantEntity = new RestaurantEntity(plazaId, open24);
            	restaurantEntity.name = name;
            	restaurantEntity.infoUrl = url;
            	restaurantEntity.imageUrl = imageUrl;
            	restaurantEntity.additionalInfo = additionalInfo;
            	
            	restaurantEntity.days1 = day1;
            	restaurantEntity.hours1 = hours1;
            	restaurantEntity.hoursDisplay1 = hoursDisplay1;
            	restaurantEntity.days2 = day2;
            	restaurantEntity.hours2 = hours2;
            	restaurantEntity.hoursDisplay2 = hoursDisplay2;
            	restaurantEntity.days3 = day3;
            	restaurantEntity.hours3 = hours3;
            	restaurantEntity.hoursDisplay3 = hoursDisplay3;
            	restaurantEntity.days4 = day4;
            	restaurantEntity.hours4 = hours4;
            	restaurantEntity.hoursDisplay4 = hoursDisplay4;
            	
            	list.add(restaurantEntity);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Maps a road name to its ROAD_ID, or null when no road has that name; saveEntries relies on
     * that null to create missing roads. DISTINCT collapses repeated ids, but if one name has
     * several ids the loop keeps the last one returned.
     */
    public final String getRoadId(String roadName) {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT DISTINCT ROAD_ID FROM ROADS WHERE ROAD_NAME=?;";
        Cursor cursor = null;
        String roadId = null;
        try {
            cursor = database.rawQuery(sql, new String[] { roadName });
            while (cursor.moveToNext()) {
            	roadId = cursor.getString(0);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return roadId;
    }
	
    /**
     * Reverse of getRoadId, but it starts from an empty string, so an unknown id or a failed query
     * yields "" rather than null.
     */
    public final String getRoadName(String roadId) {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT DISTINCT ROAD_NAME FROM ROADS WHERE ROAD_ID=?;";
        Cursor cursor = null;
        String roadName = "";
        try {
            cursor = database.rawQuery(sql, new String[] { roadId });
            while (cursor.moveToNext()) {
            	roadName = cursor.getString(0);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return roadName;
    }

    /**
     * Builds a flat list for display: each road with listed interchanges is followed by those
     * interchanges, roads taken in ROAD_ID text order. Interchanges of type 'Toll Barrier' and the
     * three toll ids named below are left out, so a road whose interchanges are all excluded
     * contributes nothing. On an exception the list built so far is returned.
     */
    public ArrayList<Entity> getRoadsWithInterchanges() {
        ArrayList<Entity> dataModel = new ArrayList<Entity>();

        SQLiteDatabase database = getReadableDatabase();
        Cursor c = null;
        Cursor interchangeCursor = null;
        try {
            c = database.rawQuery("SELECT * FROM ROADS ORDER BY ROAD_ID;", null);
            
            // On an empty ROADS table moveToFirst fails and isAfterLast reports true, so the loop
            // body never runs.
            c.moveToFirst();
            boolean mlHeaderAdded = false;
            while (!c.isAfterLast()) {
            	String roadId = c.getString(c.getColumnIndex("ROAD_ID"));
            	String roadName = c.getString(c.getColumnIndex("ROAD_NAME"));
                String routeId = c.getString(c.getColumnIndex("ROUTE_ID"));
                
                // Roads on the ML route are shown under one name, and only the first of them is listed.
                if (routeId.equals("ML")) roadName = "NY State Thruway (I-87/I-90)";
                
                // Every ML road carries the merged name, which is also copied into each of its
                // interchanges as parentRoad below; roadId keeps the real per-row id.
                RoadEntity roadEntity = new RoadEntity(roadName, routeId);
                roadEntity.roadId = c.getString(c.getColumnIndex("ROAD_ID"));

                ArrayList<String> queryArgs = new ArrayList<String>();
                queryArgs.add(roadId);
                // Toll IDs left out of the interchange list
                queryArgs.addAll(Arrays.asList("m21a", "m53x", "GSP"));
                // The NOT IN list is built as "?,?,?" from nCopies(3, "?"), so its count must
                // match the three toll ids added just above; with the ROAD_ID placeholder the
                // query binds four arguments, e.g. [roadId, "m21a", "m53x", "GSP"]. Changing the
                // excluded ids means changing both places.
                interchangeCursor = database.rawQuery("SELECT * FROM INTERCHANGES WHERE ROAD_ID=? AND TYPE!='Toll Barrier' AND TOLL_ID NOT IN (" + TextUtils.join(",",  Collections.nCopies(3, "?")) + ") ORDER BY ROAD_ID;", queryArgs.toArray(new String[0]));

                // add road item to dataModel
                interchangeCursor.moveToFirst();
				// A road with no remaining interchanges gets no header. For ML roads only the
				// first one with interchanges adds the header; later ML roads append their
				// interchanges straight after whatever precedes them, which places them under that
				// header only when no other road's ROAD_ID sorts between them.
				if (!interchangeCursor.isAfterLast()) {
					if ( routeId.equals("ML") && !mlHeaderAdded) {
						mlHeaderAdded = true;
						dataModel.add(roadEntity);
					} else if (!routeId.equals("ML")) {
						dataModel.add(roadEntity);
					}
				}

                // The cursor was positioned with moveToFirst above, so this walks every row and
                // stops once the cursor is past the last one.
                while (!interchangeCursor.isAfterLast()) {
                	// add interchanges to roads
                	String parentRoad = roadEntity.roadName;
                	String type = interchangeCursor.getString(interchangeCursor.getColumnIndex("TYPE"));
                	String exitId = interchangeCursor.getString(interchangeCursor.getColumnIndex("EXIT_ID"));
                	String tollId = interchangeCursor.getString(interchangeCursor.getColumnIndex("TOLL_ID"));
                	String title = interchangeCursor.getString(interchangeCursor.getColumnIndex("TITLE"));
                	double milepost = interchangeCursor.getDouble(interchangeCursor.getColumnIndex("MILEPOST"));
                	double latitude = interchangeCursor.getDouble(interchangeCursor.getColumnIndex("LATITUDE"));
                	double longitude = interchangeCursor.getDouble(interchangeCursor.getColumnIndex("LONGITUDE"));

                	InterchangeEntity interchange = new InterchangeEntity(parentRoad, type, exitId, tollId, title, milepost, latitude, longitude);                	
                	
                	dataModel.add(interchange);

                    interchangeCursor.moveToNext();
                }
                // Each per-road cursor is closed before the next road's query replaces the
                // variable; the finally block closes the one still open if an exception stops the
                // loop midway.
                interchangeCursor.close();
				c.moveToNext();
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (interchangeCursor != null && !interchangeCursor.isClosed()) {
            	interchangeCursor.close();
            }
        }
        return dataModel;
    }

    /**
     * Deletes every PLAZAS row whose PLAZA_ID is not among the ids of the given entities, in one
     * transaction. An empty list therefore removes all plazas, and if any delete throws, the whole
     * batch is rolled back. ArrayList.contains scans the new ids once per stored plaza.
     */
    public void removeStalePlazas(ArrayList<Entity> plazas) {
        SQLiteDatabase database = getWritableDatabase();

        database.beginTransaction();
        try {
        	// getPlazas runs on the same thread inside the open transaction, so it reads the table
        	// as this transaction sees it.
        	ArrayList<ServicePlaza> databasePlazas = getPlazas();
        	
        	ArrayList<String> newPlazaIds = new ArrayList<String>();
        	
        	for (Entity plaza: plazas) {
        		newPlazaIds.add(plaza.getId());
        	}
        	
        	for (ServicePlaza plaza: databasePlazas) {
        		if (!newPlazaIds.contains(plaza.getId())) {
        			database.delete("PLAZAS", "PLAZA_ID=?", new String[] { plaza.getId() });
        		}
        	}
            database.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
        	database.endTransaction();
        }
    }

	/**
	 * Returns all universal services sorted by NAME, which is also the table's primary key, so
	 * names are unique.
	 */
	public ArrayList<UniversalService> getUniversalServices() {
        ArrayList<UniversalService> list = new ArrayList<UniversalService>();

        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT * FROM UNIVERSAL_SERVICES ORDER BY NAME;", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("NAME"));
                String url = cursor.getString(cursor.getColumnIndex("URL"));
                
                list.add(new UniversalService(name, url));
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
	
	/**
	 * FAVORITE_CAMERA_ID is the primary key, so the query returns zero or one row; exactly one
	 * means the camera is a favorite, and a failed query reads as false.
	 */
	public boolean isFavoriteCamera(String favoriteCameraId) {
        String sql = "SELECT FAVORITE_CAMERA_ID FROM FAVORITE_CAMERAS WHERE FAVORITE_CAMERA_ID=?;";
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        boolean isFavorite = false;
        try {
            cursor = database.rawQuery(sql, new String[] { favoriteCameraId });
            if (cursor.getCount() == 1) {
            	isFavorite = true;
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isFavorite;
	}
	
	/**
	 * Runs one SQL script from the app's assets against db. It must use the db handed to onUpgrade
	 * rather than getWritableDatabase, because the helper is still opening that database and
	 * asking for it again from inside onUpgrade fails. A null or empty file name does nothing.
	 */
	public final void runMigrationFile(SQLiteDatabase db, Context context, String fileName) {
		if (TextUtils.isEmpty(fileName)) return;

	    AssetManager assetManager = context.getAssets();
	    BufferedReader reader = null;
	    try {
	        InputStream inputStream = assetManager.open(fileName);
	        InputStreamReader streamReader = new InputStreamReader(inputStream);
	        reader = new BufferedReader(streamReader);
	        this.executeSqlScript(db, reader);
	    } catch (IOException e) {
	    } finally {
	        // Closing the reader also closes the stream reader and asset stream beneath it.
	        if (reader != null) {
	        	try {
	        		reader.close();
	        	} catch (IOException ignored) { }
	        }
	    }
	}
	
	/**
	 * Called by the framework only when the database file does not yet exist; it creates every
	 * table directly at the current schema, so fresh installs skip all migration scripts. A table
	 * change made here therefore needs a matching script in onUpgrade for installs that already
	 * have the file, and the reverse.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	    // ROAD_ID is text here, and saveEntries builds new ids by joining the route id and road
	    // name.
	    db.execSQL
	    (
	        "CREATE TABLE ROADS"
	        + "(ROAD_ID TEXT PRIMARY KEY NOT NULL, "
	        + "ROAD_NAME TEXT NOT NULL, "
	        + "ROUTE_ID TEXT NOT NULL, "
	        + "DB_LAST_UPDATED NUMERIC NOT NULL DEFAULT 0);"
	    );
	
	    // ALERT_ID is the key insertAlert replaces on; EXPIRATION is the only nullable numeric
	    // column, with NULL meaning the alert does not expire.
	    db.execSQL
	    (
	        "CREATE TABLE ALERTS"
	        + "(ALERT_ID TEXT PRIMARY KEY, "
	        + "EVENT_TYPE TEXT NOT NULL, "
	        + "EVENT_DESC TEXT NOT NULL, "
	        + "ROUTE TEXT NOT NULL, "
	        + "DIRECTION TEXT NOT NULL, "
	        + "EXPIRATION NUMERIC, "
	        + "MILEPOST NUMERIC NOT NULL DEFAULT 0, "
	        + "LATITUDE NUMERIC NOT NULL DEFAULT 0, "
	        + "LONGITUDE NUMERIC NOT NULL DEFAULT 0, "
	        + "EVENT_LAST_UPDATED NUMERIC NOT NULL DEFAULT 0, "
	        + "DB_LAST_UPDATED NUMERIC NOT NULL DEFAULT 0);"
	    );
	
	    // PLAZA_ID is what getPlaza and removeStalePlazas look rows up by, and the TPID columns of
	    // FUEL, RESTAURANTS and OTHER_SERVICES hold these same ids in the plaza queries.
	    db.execSQL
	    (
	        "CREATE TABLE PLAZAS"
	        + "(PLAZA_ID TEXT PRIMARY KEY, "
	        + "TITLE TEXT NOT NULL, "
	        + "ROUTE TEXT NOT NULL, "
	        + "DIRECTION TEXT NOT NULL, "
	        + "LOCATION TEXT NOT NULL, "
	        + "MILEPOST NUMERIC NOT NULL DEFAULT 0, "
	        + "IMAGE_URL TEXT, "
	        + "PHONE TEXT, "
	        + "ZIP TEXT, "
	        + "CITY TEXT, "
	        + "LATITUDE NUMERIC NOT NULL DEFAULT 0, "
	        + "LONGITUDE NUMERIC NOT NULL DEFAULT 0, "
		    + "SIN_LAT NUMERIC NOT NULL DEFAULT 0, "
		    + "SIN_LNG NUMERIC NOT NULL DEFAULT 0, "
		    + "COS_LAT NUMERIC NOT NULL DEFAULT 0, "
		    + "COS_LNG NUMERIC NOT NULL DEFAULT 0, "
	        + "LAST_UPDATED NUMERIC NOT NULL DEFAULT 0);"
	        
	    );
	    
	    // SERVICES holds the shared name, image and link that fuel, restaurant and other-service
	    // rows reach through SERVICE_ID joins; SYNONYMS is filled by saveEntries.
	    db.execSQL
	    (
	        "CREATE TABLE SERVICES"
            + "(SERVICE_ID TEXT PRIMARY KEY NOT NULL, "
            + "NAME TEXT NOT NULL, "
            + "TYPE TEXT NOT NULL, "
            + "IMAGE_URL TEXT, "
            + "INFO_URL TEXT, "
            + "SYNONYMS TEXT);"
	    );
	    
	    // NAME is the primary key, so a service name appears only once.
	    db.execSQL
	    (
	        "CREATE TABLE UNIVERSAL_SERVICES" + "("
	            + "NAME TEXT NOT NULL, "
	            + "URL TEXT, CONSTRAINT primary_constraint "
	            + "PRIMARY KEY (NAME));"
	    );
	    
	    // The composite key lets one service appear at many plazas but only once per plaza; saving
	    // the same pair again replaces the row.
	    db.execSQL
	    (
	        "CREATE TABLE RESTAURANTS" + "("
	            + "SERVICE_ID TEXT NOT NULL, "
	            + "TPID TEXT NOT NULL, "
	            + "OPEN_24_HRS INTEGER NOT NULL DEFAULT 0, "
	            + "ADDITIONAL_INFO TEXT,"
	            + "DAYS_1 TEXT,"
	            + "HOURS_1 TEXT,"
	            + "HOURS_DISPLAY_1 TEXT,"
	            + "DAYS_2 TEXT,"
	            + "HOURS_2 TEXT,"
	            + "HOURS_DISPLAY_2 TEXT,"
	            + "DAYS_3 TEXT,"
	            + "HOURS_3 TEXT,"
	            + "HOURS_DISPLAY_3 TEXT,"
	            + "DAYS_4 TEXT,"
	            + "HOURS_4 TEXT,"
	            + "HOURS_DISPLAY_4 TEXT,"
	            + "CONSTRAINT primary_constraint "
	            + "PRIMARY KEY (SERVICE_ID,TPID));"
	    );
	
	    // Same (SERVICE_ID, TPID) key as RESTAURANTS, one row per service per plaza.
	    db.execSQL
	    (
	        "CREATE TABLE FUEL" + "("
	            + "SERVICE_ID TEXT NOT NULL, "
	            + "TPID TEXT NOT NULL, "
	            + "ADDITIONAL_INFO TEXT, CONSTRAINT primary_constraint "
	            + "PRIMARY KEY (SERVICE_ID,TPID));"
	    );
	
	    db.execSQL
	    (
	        "CREATE TABLE OTHER_SERVICES" + "("
	            + "SERVICE_ID TEXT NOT NULL, "
	            + "TPID TEXT NOT NULL, "
	            + "SEASONAL INTEGER NOT NULL DEFAULT 0, "
	            + "ADDITIONAL_INFO TEXT, CONSTRAINT primary_constraint "
	            + "PRIMARY KEY (SERVICE_ID,TPID));"
	    );
	
	    db.execSQL
	    (
	        "CREATE TABLE REST_AREAS" + "("
	            + "REST_AREA_ID TEXT PRIMARY KEY, "
	            + "TITLE TEXT NOT NULL, "
	            + "TYPE TEXT NOT NULL, "
	            + "ADDITIONAL TEXT, "
	            + "ROUTE TEXT NOT NULL, "
	            + "DIRECTION TEXT NOT NULL, "
	            + "LOCATION TEXT NOT NULL, "
	            + "MILEPOST NUMERIC NOT NULL DEFAULT 0, "
	            + "LATITUDE NUMERIC NOT NULL DEFAULT 0, "
	            + "LONGITUDE NUMERIC NOT NULL DEFAULT 0, "
	            + "SIN_LAT NUMERIC NOT NULL DEFAULT 0, "
	            + "SIN_LNG NUMERIC NOT NULL DEFAULT 0, "
	            + "COS_LAT NUMERIC NOT NULL DEFAULT 0, "
	            + "COS_LNG NUMERIC NOT NULL DEFAULT 0, "
	            + "LAST_UPDATED NUMERIC NOT NULL DEFAULT 0);"
	    );
	
	    // The key pairs ROAD_ID with TOLL_ID, so the same toll id may exist on different roads;
	    // getInterchange reads by toll id alone.
	    db.execSQL
	    (
	        "CREATE TABLE INTERCHANGES" + "("
	            + "ROAD_ID INTEGER NOT NULL DEFAULT 0, "
	            + "TYPE TEXT NOT NULL, "
	            + "EXIT_ID TEXT NOT NULL, "
	            + "TOLL_ID TEXT NOT NULL, "
	            + "TITLE TEXT NOT NULL, "
	            + "MILEPOST NUMERIC NOT NULL DEFAULT 0, "
	            + "LATITUDE NUMERIC NOT NULL DEFAULT 0, "
	            + "LONGITUDE NUMERIC NOT NULL DEFAULT 0, "
	            + "LAST_UPDATED NUMERIC NOT NULL DEFAULT 0, "
	            + "CONSTRAINT primary_constraint "
	            + "PRIMARY KEY (ROAD_ID,TOLL_ID));"
	    );
	
	    // CAMERA_ID is the key getCamera reads by and the column FAVORITE_CAMERAS refers to.
	    db.execSQL
	    (
	        "CREATE TABLE CAMERAS" + "("
	            + "CAMERA_ID TEXT PRIMARY KEY, "
	            + "CAMERA_DESC TEXT NOT NULL, "
	            + "VIDEO_URL TEXT NOT NULL, "
	            + "ACTIVE TEXT NOT NULL, "
	            + "DIRECTION_DESC TEXT NOT NULL, "
	            + "ROUTE TEXT NOT NULL, "
	            + "GROUP_ID TEXT NOT NULL, "
	            + "MILEPOST NUMERIC NOT NULL DEFAULT 0, "
	            + "LATITUDE NUMERIC NOT NULL DEFAULT 0, "
	            + "LONGITUDE NUMERIC NOT NULL DEFAULT 0, "
	            + "CAMERA_LAST_UPDATED NUMERIC NOT NULL DEFAULT 0, "
	            + "DB_LAST_UPDATED NUMERIC NOT NULL DEFAULT 0);"
	    );

		// Each favorite is a camera id, stored at most once because it is the primary key; the ON
		// DELETE CASCADE removal of favorites when their camera row goes away happens only on
		// connections where SQLite foreign-key enforcement has been switched on.
		db.execSQL
		(
				"CREATE TABLE FAVORITE_CAMERAS" + "("
						+ "FAVORITE_CAMERA_ID TEXT PRIMARY KEY, "
						+ "CONSTRAINT fk_cameras FOREIGN KEY (FAVORITE_CAMERA_ID) REFERENCES CAMERAS(CAMERA_ID)"
						+ "ON DELETE CASCADE);"
		);
	
	    db.execSQL
	    (
	        "CREATE TABLE COMMUTER_LOTS" + "("
	            + "COMMUTER_LOT_ID TEXT PRIMARY KEY, "
	            + "TITLE TEXT NOT NULL, "
	            + "EXIT_ID TEXT NOT NULL, "
	            + "LIGHTED NUMERIC NOT NULL DEFAULT 0, "
	            + "PAVED NUMERIC NOT NULL DEFAULT 0, "
	            + "NUM_SPACES NUMERIC NOT NULL DEFAULT 0, "
	            + "RUN_BY TEXT NOT NULL, "
	            + "COMMENTS TEXT, "
	            + "LATITUDE NUMERIC NOT NULL DEFAULT 0, "
	            + "LONGITUDE NUMERIC NOT NULL DEFAULT 0, "
	            + "LAST_UPDATED NUMERIC NOT NULL DEFAULT 0);"
	    );
	
	    db.execSQL
	    (
	        "CREATE TABLE FARM_MARKETS" + "("
	            + "FARM_MARKET_ID TEXT PRIMARY KEY, "
	            + "TPID TEXT, "
	            + "TP_NAME TEXT, "
	            + "TYPE TEXT NOT NULL, "
	            + "FARM TEXT NOT NULL, "
	            + "HOURS TEXT NOT NULL, "
	            + "PRODUCTS TEXT NOT NULL, "
	            + "ROUTE_ID TEXT NOT NULL, "
	            + "ROUTE TEXT NOT NULL, "
	            + "DIRECTION TEXT NOT NULL, "
	            + "MILEPOST NUMERIC NOT NULL DEFAULT 0, "
	            + "LATITUDE NUMERIC NOT NULL DEFAULT 0, "
	            + "LONGITUDE NUMERIC NOT NULL DEFAULT 0, "
	            + "LAST_UPDATED NUMERIC NOT NULL DEFAULT 0);"
	    );

	    // DISTANCE is the column updateAnnouncementDistance rewrites; ACTIVE defaults to 1.
	    db.execSQL
	    (
		    "CREATE TABLE ANNOUNCEMENTS" + "("
				+ "ANNOUNCEMENT_ID TEXT PRIMARY KEY, "
				+ "ANNOUNCED_DISTANCE NUMERIC NOT NULL, "
				+ "DISTANCE NUMERIC NOT NULL, "
				+ "ACTIVE NUMERIC NOT NULL DEFAULT 1, "
			    + "LAST_UPDATED NUMERIC NOT NULL DEFAULT 0);"
		);

		db.execSQL
		(
				"CREATE TABLE WUMPS" + "("
						+ "WUMP_ID TEXT PRIMARY KEY, "
						+ "WUMP_SHORT_DESC TEXT, "
						+ "WUMP_URL TEXT, "
						+ "WUMP_LAST_UPDATED NUMERIC NOT NULL DEFAULT 0);"
		);

		db.execSQL
		(
				"CREATE TABLE INFO_MSGS" + "("
						+ "INFO_MSG_ID TEXT PRIMARY KEY, "
						+ "SHORT_DESC TEXT, "
						+ "MESSAGE_URL TEXT, "
						+ "START_DATE NUMERIC NOT NULL DEFAULT -1, "
						+ "EXPIRATION_DATE NUMERIC NOT NULL DEFAULT -1, "
						+ "LAST_UPDATED NUMERIC NOT NULL DEFAULT 0);"
		);

		// SEARCH_STRING is the key, so each search text is stored once.
		db.execSQL
		(
				"CREATE TABLE RECENT_SEARCHES" + " ("
						+ "SEARCH_STRING TEXT PRIMARY KEY, "
						+ "SEARCH_TIMESTAMP NUMERIC DEFAULT 0);"
		);

	}

	/**
	 * The checks form a chain without else, so an install starts at the first script its old
	 * version needs and then runs every later one in order. For example oldVersion 20 runs
	 * migrate_20_to_21, migrate_21_to_22 and migrate_22_to_23, while oldVersion 17 runs all six.
	 * newVersion is not read, so raising the constructor's version to 24 also needs a new
	 * oldVersion <= 23 step here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (oldVersion < 18) {
			runMigrationFile(database, context, "migrate_older_than_18.sql");
		}
		if (oldVersion <= 18) {
			runMigrationFile(database, context, "migrate_18_to_19.sql");
		}
		if (oldVersion <= 19) {
			runMigrationFile(database, context, "migrate_19_to_20.sql");
		}
		if (oldVersion <= 20) {
			runMigrationFile(database, context, "migrate_20_to_21.sql");
		}
		if (oldVersion <= 21) {
			runMigrationFile(database, context, "migrate_21_to_22.sql");
		}
		if (oldVersion <= 22) {
			runMigrationFile(database, context, "migrate_22_to_23.sql");
		}
	}

	/**
	 * Reads one plaza by id and attaches its restaurants, fuel and other services. PLAZA_ID is the
	 * primary key, so the count is 0 or 1; with 0 rows, or after an exception, null is returned.
	 */
	public ServicePlaza getPlaza(String plazaId) {
		String sql = "SELECT * FROM PLAZAS WHERE PLAZA_ID = ?;";

		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = null;
		ServicePlaza plaza = null;

		try {
			cursor = database.rawQuery(sql, new String[] { plazaId });
			// Only a single matching plaza is read
			if (cursor.getCount() == 1) {
				while (cursor.moveToNext()) {
					String title = cursor.getString(cursor.getColumnIndex("TITLE"));
					String route = cursor.getString(cursor.getColumnIndex("ROUTE"));
					String direction = cursor.getString(cursor.getColumnIndex("DIRECTION"));
					String location = cursor.getString(cursor.getColumnIndex("LOCATION"));
					String imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
					double milepost = cursor.getDouble(cursor.getColumnIndex("MILEPOST"));
					double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
					double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));

					plaza = new ServicePlaza(plazaId, title, route, direction, location, milepost, latitude, longitude);
					// Unlike queryPlazas, the image URL is assigned even when the column is NULL.
					plaza.setImageUrl(imageUrl);
					plaza.setRestaurants(getRestaurantsForPlaza(plazaId));
					plaza.setFuel(getFuelStopsForPlaza(plazaId));
					plaza.setOtherServices(getOtherServicesForPlaza(plazaId));

				}
			}
		} catch (Exception e) {
			ErrorLogger.getInstance().logException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return plaza;
	}

	/**
	 * Sets the stored distance and refresh time for one announcement. It only updates: an id with
	 * no row in ANNOUNCEMENTS changes nothing and creates no row.
	 */
	public void updateAnnouncementDistance(String announcementId, double distance) {
		SQLiteDatabase database = this.getWritableDatabase();

		database.beginTransaction();
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("DISTANCE", distance);
			contentValues.put("LAST_UPDATED", System.currentTimeMillis());
			database.update("ANNOUNCEMENTS", contentValues, "ANNOUNCEMENT_ID=?", new String[] { announcementId });

			database.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorLogger.getInstance().logException(e);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Flips a camera's favorite state and returns the new state as read back from the table, not
	 * the intended one. For example a camera that was not a favorite is inserted and the method
	 * returns true; if that insert did not take effect, the re-check still reports false.
	 */
	public boolean toggleFavoriteCamera(String cameraId) {
		boolean isFavoriteCamera = isFavoriteCamera(cameraId);

		SQLiteDatabase database = this.getWritableDatabase();

		database.beginTransaction();

		try {
			if (isFavoriteCamera) {
				database.delete("FAVORITE_CAMERAS", "FAVORITE_CAMERA_ID=?", new String[]{cameraId});
			} else {
				ContentValues contentValues = new ContentValues();
				contentValues.put("FAVORITE_CAMERA_ID", cameraId);
				// insert returns -1 instead of throwing when a row cannot be added, so such a
				// failure still commits and shows up only in the final re-check.
				database.insert("FAVORITE_CAMERAS", null, contentValues);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorLogger.getInstance().logException(e);
		} finally {
			database.endTransaction();
		}

		return isFavoriteCamera(cameraId);
	}

	/**
	 * Stores a batch of entities in one transaction, choosing each table through getTableName and
	 * each row through toContentValues. Any exception rolls back every entry of the batch, not
	 * just the failing one; an empty list writes nothing and opens no transaction.
	 */
	public void saveEntries(ArrayList<Entity> entries) {

		SQLiteDatabase database = this.getWritableDatabase();

		if (entries.size() > 0) {
			database.beginTransaction();

			try {
				for (Entity entry : entries) {
					ContentValues contentValues = entry.toContentValues();
					// Interchanges are saved with the ROAD_ID found by road name, so the road's
					// row must exist before the interchange row can refer to it.
					if (entry instanceof InterchangeEntity) {
						InterchangeEntity interchangeEntity = (InterchangeEntity) entry;
						String roadId = this.getRoadId(interchangeEntity.roadName);
						// Unknown roads are added to ROADS before the interchange is stored
						if (roadId == null) {
							// The new road's id is its route id followed by its name, e.g. route
							// "ML" and name "Main" give "MLMain"; the id is then read back by name
							// so the stored value is used. insertOrThrow raises if that id is
							// already taken, which aborts the batch.
							String roadName = interchangeEntity.roadName;
							String routeId = interchangeEntity.routeId;
							ContentValues contentValue = new ContentValues();
							contentValue.put("ROAD_ID", routeId + roadName);
							contentValue.put("ROAD_NAME", roadName);
							contentValue.put("ROUTE_ID", routeId);
							contentValue.put("DB_LAST_UPDATED", System.currentTimeMillis());
							database.insertOrThrow("ROADS", null, contentValue);
							roadId = this.getRoadId(interchangeEntity.roadName);
						}
						contentValues.put("ROAD_ID", roadId);
						// Replace keyed by ROAD_ID and TOLL_ID, so re-saving an interchange
						// overwrites its earlier row.
						database.replaceOrThrow(entry.getTableName(), null, contentValues);
					} else {
						// getClass().equals matches ServiceEntity itself only; instances of any
						// subclass take the plain replace in the else branch.
						if (entry.getClass().equals(ServiceEntity.class)) {
							database.replaceOrThrow(entry.getTableName(), null, entry.toContentValues());
							ServiceEntity serviceEntity = (ServiceEntity) entry;
							ContentValues contentValue = new ContentValues();
							// SYNONYMS is the service name with every character other than ASCII
							// letters and digits removed, e.g. "A&B Diner 24/7" becomes
							// "ABDiner247"; it is written by a separate update after the row is
							// replaced.
							String synonyms = serviceEntity.getName().replaceAll("[^A-Za-z0-9]", "");
							contentValue.put("SYNONYMS", synonyms);
							database.update("SERVICES", contentValue, "SERVICE_ID=?", new String[]{serviceEntity.serviceId});
						} else {
							database.replaceOrThrow(entry.getTableName(), null, entry.toContentValues());
						}
					}
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				ErrorLogger.getInstance().logException(e);
			} finally {
				database.endTransaction();
			}
		}

	}
}

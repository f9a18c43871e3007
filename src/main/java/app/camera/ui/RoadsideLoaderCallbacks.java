/*
 * Creates a RoadsideLoader for the LoaderManager and forwards its results and resets to the
 * activity, but only when that activity is a ThruwayMapActivity. On a background thread the loader
 * builds six lists from the road database. Alerts, service plazas and commuter lots come from
 * helper methods on the database. Rest areas, interchanges and cameras come from raw queries over
 * the whole table, read row by row. Like the nearby loader, it caches the delivered lists, so a
 * restart redelivers them and only a reset clears them.
 */
package app.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import app.model.service.AlertEntity;
import app.model.service.CameraEntity;
import app.model.service.CommuterLotEntity;
import app.model.service.InterchangeEntity;
import app.model.service.RestAreaEntity;
import app.model.service.ServicePlaza;
import app.roads.data.ResultLists;
import app.roads.data.RoadDatabase;
import app.util.ErrorLogger;

import gov.ny.thruway.nysta.ThruwayMapActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Loader callbacks.
public class RoadsideLoaderCallbacks implements LoaderManager.LoaderCallbacks<ResultLists> {

    /**
     * Held weakly so these callbacks do not keep the activity alive; once it is collected, get()
     * returns null, the instanceof checks fail and results are dropped.
     */
    public WeakReference<Activity> activityRef;

    public RoadsideLoaderCallbacks(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public Loader<ResultLists> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, so every loader id gets the same kind of loader over the
        // same data.
        return new RoadsideLoader(activityRef.get());
    }

    @Override
    public void onLoadFinished(Loader<ResultLists> loader, ResultLists data) {
        // Only a ThruwayMapActivity receives the lists; any other activity type gets no callback.
        if (activityRef.get() instanceof ThruwayMapActivity) {
            ((ThruwayMapActivity) activityRef.get()).onRoadsideDataLoaded(data);
        } else if (activityRef.get() instanceof ThruwayMapActivity) {
            ((ThruwayMapActivity) activityRef.get()).onRoadsideDataLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<ResultLists> loader) {
        // On reset the activity is told to release the old lists, because the loader is about to
        // drop its cache.
        if (activityRef.get() instanceof ThruwayMapActivity) {
            ((ThruwayMapActivity) activityRef.get()).onRoadsideDataReset();
        } else if (activityRef.get() instanceof ThruwayMapActivity) {
            ((ThruwayMapActivity) activityRef.get()).onRoadsideDataReset();
        }
    }

    /**
     * Loads alerts, service plazas, rest areas, interchanges, cameras and commuter lots from the road database.
     */
    public static class RoadsideLoader extends AsyncTaskLoader<ResultLists> {
        /**
         * The last delivered lists, kept so onStartLoading can redeliver them without touching the
         * database.
         */
        public ResultLists cachedData;

        public RoadsideLoader(Context context) {
            super(context);
        }

        @Override
        public void onStartLoading() {
            // Cached lists are redelivered only while started; with no cache, a background load
            // begins.
            if (cachedData != null) {
                if (isStarted())
                    super.deliverResult(cachedData);
            } else {
                forceLoad();
            }
        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        public void onStopLoading() {
            // The cache is kept here, so the next start redelivers it without a reload.
            cancelLoad(); // Attempt to cancel the current load task if possible.
        }

        /**
         * Handles a request to cancel a load.
         */
        @Override
        public void onCanceled(ResultLists data) {
        }

        @Override
        public void deliverResult(ResultLists data) {
            // Cached before the started check, so data arriving while stopped is still delivered
            // on the next start.
            cachedData = data;
            if (isStarted())
                super.deliverResult(data);
        }

        /**
         * Handles a request to completely reset the Loader.
         */
        @Override
        public void onReset() {
            // Unlike onStopLoading, a reset also discards the cache, so the next start reads the
            // database again.
            cancelLoad(); // Attempt to cancel the current load task if possible.

            if (cachedData != null) {
                cachedData = null;
            }
        }

        @Override
        public ResultLists loadInBackground() {
            ArrayList<AlertEntity> alertList;
            ArrayList<ServicePlaza> plazaList;
            ArrayList<RestAreaEntity> restAreaList;
            ArrayList<InterchangeEntity> interchangeList;
            ArrayList<CameraEntity> cameraList;
            ArrayList<CommuterLotEntity> commuterLotList;

            // Get a handle to the database.
            RoadDatabase database = RoadDatabase.getInstance(getContext().getApplicationContext());

            // Get alerts.
            alertList = database.getAlerts();

            // Get service plazas.
            plazaList = database.getPlazas();

            // Get rest areas.
            restAreaList = new ArrayList<>();
            // Each table section opens its own readable handle and cursor, so a failure in one
            // section does not stop the next.
            final SQLiteDatabase db = database.getReadableDatabase();
            Cursor cursor = null;
            try {
                // Query the database and get a cursor.
                cursor = db.rawQuery("SELECT * FROM REST_AREAS;", null);
                // The cursor starts before the first row, so an empty table skips the loop and
                // leaves an empty list.
                while (cursor.moveToNext()) {
                    // Any exception while reading a row ends the loop, but the rows already added
                    // stay in the list.
                    String restAreaId = cursor.getString(cursor.getColumnIndex("REST_AREA_ID"));
                    String title = cursor.getString(cursor.getColumnIndex("TITLE"));
                    String type = cursor.getString(cursor.getColumnIndex("TYPE"));
                    String additional = cursor.getString(cursor.getColumnIndex("ADDITIONAL"));
                    String route = cursor.getString(cursor.getColumnIndex("ROUTE"));
                    String direction = cursor.getString(cursor.getColumnIndex("DIRECTION"));
                    String location = cursor.getString(cursor.getColumnIndex("LOCATION"));
                    double milepost = cursor.getDouble(cursor.getColumnIndex("MILEPOST"));
                    double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                    double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));

                    // Add to the rest area list.
                    RestAreaEntity restAreaEntity = new RestAreaEntity(restAreaId, title, type, additional, route, direction, location, milepost, latitude, longitude);
                    // Rows keep their query order, because the query has no ORDER BY.
                    restAreaList.add(restAreaEntity);
                }
            } catch (Exception exception) {
                // Log an exception.
                ErrorLogger.getInstance().logException(exception);
            } finally {
                // Close the cursor.
                if (cursor != null && !cursor.isClosed()) {
                    // The finally block closes the cursor whether the loop ended normally or by an
                    // exception.
                    cursor.close();
                }
            }

            // Get interchanges.
            interchangeList = new ArrayList<>();
            // A separate readable handle for the interchange table, opened the same way as the
            // rest area one.
            final SQLiteDatabase interchangeDb = database.getReadableDatabase();
            Cursor interchangeCursor = null;
            try {
                // Query the database and get a cursor.
                interchangeCursor = interchangeDb.rawQuery("SELECT * FROM INTERCHANGES;", null);
                while (interchangeCursor.moveToNext()) {
                    String roadId = interchangeCursor.getString(interchangeCursor.getColumnIndex("ROAD_ID"));
                    // Each interchange row makes one more database call to turn its road id into a
                    // name; the entity stores only that name.
                    String roadName = database.getRoadName(roadId);
                    String type = interchangeCursor.getString(interchangeCursor.getColumnIndex("TYPE"));
                    String exitId = interchangeCursor.getString(interchangeCursor.getColumnIndex("EXIT_ID"));
                    String tollId = interchangeCursor.getString(interchangeCursor.getColumnIndex("TOLL_ID"));
                    String title = interchangeCursor.getString(interchangeCursor.getColumnIndex("TITLE"));
                    double milepost = interchangeCursor.getDouble(interchangeCursor.getColumnIndex("MILEPOST"));
                    double latitude = interchangeCursor.getDouble(interchangeCursor.getColumnIndex("LATITUDE"));
                    double longitude = interchangeCursor.getDouble(interchangeCursor.getColumnIndex("LONGITUDE"));

                    // Add to the interchange list.
                    InterchangeEntity interchangeEntity = new InterchangeEntity(roadName, type, exitId, tollId, title, milepost, latitude, longitude);
                    // A failed name lookup throws into the same catch, ending the interchange list
                    // at the rows read so far.
                    interchangeList.add(interchangeEntity);
                }
            } catch (Exception exception) {
                // Log an exception.
                ErrorLogger.getInstance().logException(exception);
            } finally {
                // Close the cursor.
                if (interchangeCursor != null && !interchangeCursor.isClosed()) {
                    // Closed in finally for the same reason as the rest area cursor.
                    interchangeCursor.close();
                }
            }

            // Get cameras.
            cameraList = new ArrayList<>();
            // The camera section follows the same pattern as the two sections above.
            final SQLiteDatabase cameraDb = database.getReadableDatabase();
            Cursor cameraCursor = null;
            try {
                // Query the database and get a cursor.
                cameraCursor = cameraDb.rawQuery("SELECT * FROM CAMERAS;", null);
                // One CameraEntity is built per row until the cursor runs out.
                while (cameraCursor.moveToNext()) {
                    String cameraId = cameraCursor.getString(cameraCursor.getColumnIndex("CAMERA_ID"));
                    String desc = cameraCursor.getString(cameraCursor.getColumnIndex("CAMERA_DESC"));
                    String videoUrl = cameraCursor.getString(cameraCursor.getColumnIndex("VIDEO_URL"));
                    String active = cameraCursor.getString(cameraCursor.getColumnIndex("ACTIVE"));
                    String direction = cameraCursor.getString(cameraCursor.getColumnIndex("DIRECTION_DESC"));
                    String route = cameraCursor.getString(cameraCursor.getColumnIndex("ROUTE"));
                    String groupId = cameraCursor.getString(cameraCursor.getColumnIndex("GROUP_ID"));
                    double milepost = cameraCursor.getDouble(cameraCursor.getColumnIndex("MILEPOST"));
                    double latitude = cameraCursor.getDouble(cameraCursor.getColumnIndex("LATITUDE"));
                    double longitude = cameraCursor.getDouble(cameraCursor.getColumnIndex("LONGITUDE"));
                    // The last-updated value is read as a long, unlike the other columns, which
                    // are strings and doubles.
                    long lastUpdated = cameraCursor.getLong(cameraCursor.getColumnIndex("CAMERA_LAST_UPDATED"));

                    // Add to the camera list.
                    CameraEntity cameraEntity = new CameraEntity(cameraId, desc, videoUrl, active, direction, route, groupId, milepost, latitude, longitude, lastUpdated);
                    cameraList.add(cameraEntity);
                }
            } catch (Exception exception) {
                // Log an exception.
                ErrorLogger.getInstance().logException(exception);
            } finally {
                // Close the cursor.
                if (cameraCursor != null && !cameraCursor.isClosed()) {
                    // After this, commuter lots are read; a failure in any raw-query section still
                    // leaves an empty or partial list in the result rather than aborting the load.
                    cameraCursor.close();
                }
            }

            // Get commuter lots.
            commuterLotList = database.getCommuterLots();

            // Return all the result lists in a container.
            return new ResultLists(alertList, plazaList, restAreaList, interchangeList, cameraList, commuterLotList);
        }
    }
}

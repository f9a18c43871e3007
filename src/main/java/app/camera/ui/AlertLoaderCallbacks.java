/*
 * Loads the road alerts off the main thread and hands them to the map activity. The LoaderManager
 * calls onCreateLoader to build an AlertsLoader, whose loadInBackground reads the alerts from
 * RoadDatabase. Its deliverResult caches the list and forwards it while the loader is started, and
 * onLoadFinished then stores it on the ThruwayMapActivity, redrawing the alert markers when
 * showAlerts is set. onLoaderReset swaps in an empty list, and the loader's cached list lets
 * onStartLoading skip a reload.
 */
package app.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.model.service.AlertEntity;
import app.roads.data.RoadDatabase;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import gov.ny.thruway.nysta.ThruwayMapActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds the activity only weakly, so pending loads do not keep it alive.
 */
public class AlertLoaderCallbacks implements LoaderManager.LoaderCallbacks<ArrayList<AlertEntity>> {
    /**
     * The reference is cleared once the activity is collected; each callback tests it with
     * instanceof, which is false for null, so a cleared reference is never dereferenced.
     */
    public WeakReference<Activity> activityRef;

    public AlertLoaderCallbacks(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public Loader<ArrayList<AlertEntity>> onCreateLoader(int id, Bundle args) {
        // The activity may already be gone here, in which case the loader gets a null context.
        return new AlertLoaderCallbacks.AlertsLoader(this.activityRef.get());
    }


    @Override
    public void onLoadFinished(Loader<ArrayList<AlertEntity>> loader, ArrayList<AlertEntity> alerts) {

        // Results are dropped unless the activity still exists and is a ThruwayMapActivity.
        if(this.activityRef.get() instanceof ThruwayMapActivity) {
            ThruwayMapActivity activity = (ThruwayMapActivity) this.activityRef.get();

            // alertsApplied stays false while the alert markers are rebuilt and becomes true
            // afterwards.
            activity.alertsApplied = false;
            // The activity and the loader's cache now hold the same list object, since the
            // assignment does not copy it.
            activity.alerts = alerts;

            if(activity.showAlerts) {
                // Markers are added only while showAlerts is true; with alerts hidden the list is
                // still stored.
                activity.addAlertMarkers();
            }

            activity.alertsApplied = true;
        } else if(this.activityRef.get() instanceof ThruwayMapActivity) {
            ThruwayMapActivity activity = (ThruwayMapActivity) this.activityRef.get();

            activity.alertsApplied = false;
            activity.alerts = alerts;
            if(activity.showAlerts) {
                activity.addAlertMarkers();
            }

            activity.alertsApplied = true;
        }
    }



    @Override
    public void onLoaderReset(Loader loader) {
        if(this.activityRef.get() instanceof ThruwayMapActivity) {
            ThruwayMapActivity activity = (ThruwayMapActivity) this.activityRef.get();
            // On reset the activity gets an empty list, never null.
            activity.alerts = new ArrayList<AlertEntity>();
        } else if(this.activityRef.get() instanceof ThruwayMapActivity) {
            ThruwayMapActivity activity = (ThruwayMapActivity) this.activityRef.get();
            activity.alerts = new ArrayList<AlertEntity>();
        }
    }

    /**
     * Keeps the last delivered alerts so that a restart can hand them over without loading again.
     */
    public static class AlertsLoader extends AsyncTaskLoader<ArrayList<AlertEntity>> {
        /**
         * Last delivered result; null means nothing is cached, so onStartLoading forces a new
         * load.
         */
        public ArrayList<AlertEntity> alerts;

        public AlertsLoader(Context context) {
            super(context);
        }



        @Override
        public void onCanceled(ArrayList<AlertEntity> data) {
            //shouldn't need to do anything here
        }

        @Override
        public void deliverResult(ArrayList<AlertEntity> data) {
            // The result is cached even when it is not delivered, so a later start can use it.
            alerts = data;

            if (isStarted()) {
                // If the Loader is in a started state, have the superclass deliver the results to the client.
                super.deliverResult(alerts);
            }
        }

        @Override
        public void onReset() {
            // Cancelling first keeps a background load that is still running from refilling the
            // cache after the reset.
            cancelLoad();

            if (alerts != null) {

                // Resetting drops the cache, so the next start loads again.
                alerts = null;
            }
        }

        @Override
        public void onStartLoading() {
            if (alerts != null) {
                // If the data are available, deliver immediately
                if (isStarted()) {
                    //if the loader is in a started state, deliver immediately
                    super.deliverResult(alerts);
                }
            } else {

                // forceLoad runs loadInBackground on a worker thread, and its result comes back
                // through deliverResult.
                forceLoad();
            }

        }

        @Override
        public void onStopLoading() {
            // Stopping cancels any load in progress but keeps the cache, so a later start delivers
            // it at once.
            cancelLoad();
        }

        @Override
        public ArrayList<AlertEntity> loadInBackground() {
            // getContext returns the application context that the Loader constructor took from the
            // activity, so the database is not tied to the activity.
            return RoadDatabase.getInstance(getContext()).getAlerts();
        }
    }
}

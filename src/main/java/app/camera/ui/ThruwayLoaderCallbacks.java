package app.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.model.service.AlertEntity;
import app.roads.data.RoadDatabase;

import b.p.b.b_2;

import gov.ny.thruway.nysta.ThruwayMapActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Holds the activity only weakly, so pending loads do not keep it alive.
 */
public class ThruwayLoaderCallbacks implements b.p.a.a_2.a_3<ArrayList<AlertEntity>> {
    public WeakReference<Activity> activityRef;

    public ThruwayLoaderCallbacks(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public b_2<ArrayList<AlertEntity>> f(int id, Bundle args) {
        // The activity may already be gone here, in which case the loader gets a null context.
        return new ThruwayLoaderCallbacks.StationsLoader(this.activityRef.get());
    }


    @Override
    public void d(b_2<ArrayList<AlertEntity>> loader, ArrayList<AlertEntity> alerts) {

        // Results are dropped unless the activity still exists and is a ThruwayMapActivity.
        if(this.activityRef.get() instanceof ThruwayMapActivity) {
            ThruwayMapActivity activity = (ThruwayMapActivity) this.activityRef.get();

            // updatingFromLoader stays false while the alert markers are rebuilt and becomes true
            // afterwards.
            activity.updatingFromLoader = false;
            activity.alerts = alerts;

            if(activity.showAlerts) {
                activity.addAlertMarkers();
            }

            activity.updatingFromLoader = true;
        } else if(this.activityRef.get() instanceof ThruwayMapActivity) {
            ThruwayMapActivity activity = (ThruwayMapActivity) this.activityRef.get();

            activity.updatingFromLoader = false;
            activity.alerts = alerts;
            if(activity.showAlerts) {
                activity.addAlertMarkers();
            }

            activity.updatingFromLoader = true;
        }
    }



    @Override
    public void l(b_2 loader) {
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
    public static class StationsLoader extends b.p.b.a_2<ArrayList<AlertEntity>> {
        public ArrayList<AlertEntity> stations;

        public StationsLoader(Context context) {
            super(context);
        }



        @Override
        public void j(ArrayList<AlertEntity> data) {
            //shouldn't need to do anything here
        }

        @Override
        public void b(ArrayList<AlertEntity> data) {
            // The result is cached even when it is not delivered, so a later start can use it.
            stations = data;

            if (d) {
                // If the Loader is in a started state, have the superclass deliver the results to the client.
                super.b(stations);
            }
        }

        @Override
        public void d() {
            a();

            if (stations != null) {

                // Resetting drops the cache, so the next start loads again.
                stations = null;
            }
        }

        @Override
        public void e() {
            if (stations != null) {
                // If the data are available, deliver immediately
                stations = stations;
                if (d) {
                    //if the loader is in a started state, deliver immediately
                    super.b(stations);
                }
            } else {

                c();
            }

        }

        @Override
        public void f() {
            a();
        }

        @Override
        public ArrayList<AlertEntity> i() {
            return RoadDatabase.getInstance(c_4).getAlerts();
        }
    }
}

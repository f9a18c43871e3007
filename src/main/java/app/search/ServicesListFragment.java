package app.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import b.b.c.n;
import b.l.b.y0;

import app.adapters.AvatarEntry;
import app.adapters.AvatarListAdapter;
import app.model.service.FuelEntity;
import app.model.service.RestaurantEntity;
import app.roads.data.RoadDatabase;
import app.util.ErrorLogger;

import java.util.ArrayList;

/**
 * Lists restaurants (serviceType 0) or fuel stops (serviceType 1) from the SERVICES table, sorted
 * by name. A tapped entry is reported to the host activity through OnServiceSelectedListener.
 */
public class ServicesListFragment extends y0 {

    public OnServiceSelectedListener listener;
    public ArrayList<AvatarEntry> services;
    public int serviceType = 0;

    public Toolbar toolbar;

    @Override
    public void W(Bundle savedInstanceState) {
        P = true;
        // The toolbar is wired up only when g0 has found it and r() is not null. Otherwise this
        // setup is skipped.
        if (toolbar != null) {
            if (r() != null) {
                final n appCompatActivity = (n) r();
                appCompatActivity.Q(toolbar);
                b.b.c.a_2 actionBar = ((n) r()).M();
                if (actionBar != null) {
                    actionBar.p(true);
                    actionBar.o(true);
                }
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appCompatActivity.H().W();
                    }
                });
            }
        }

        services = new ArrayList<>();
        ArrayAdapter<AvatarEntry> adapter = new AvatarListAdapter(w(), services);
        this.b1(adapter);
        // Any other serviceType leaves the list empty.
        if (serviceType == 0) {
            RoadDatabase database = RoadDatabase.getInstance(w());
            ArrayList<RestaurantEntity> restaurants = new ArrayList<>();
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            Cursor cursor = null;
            try {
                // Restaurants whose SERVICE_ID ends in "closed" are left out. The fuel query below
                // has no such filter.
                cursor = readableDatabase.rawQuery("SELECT * FROM SERVICES WHERE TYPE='restaurant' AND SERVICE_ID NOT LIKE '%closed' ORDER BY NAME;",
                        null);
                while (cursor.moveToNext()) {
                    String serviceId = cursor.getString(cursor.getColumnIndex("SERVICE_ID"));
                    String name = cursor.getString(cursor.getColumnIndex("NAME"));
                    String imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
                    String infoUrl = cursor.getString(cursor.getColumnIndex("INFO_URL"));
                    RestaurantEntity restaurant = new RestaurantEntity();
                    restaurant.serviceId = serviceId;
                    restaurant.name = name;
                    restaurant.infoUrl = infoUrl;
                    restaurant.imageUrl4 = imageUrl;
                    restaurants.add(restaurant);
                }
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // Rows are collected first and added only after the cursor is closed. If reading fails
            // part way, the rows read so far are still shown.
            for (RestaurantEntity restaurant : restaurants) {
                adapter.add(new AvatarEntry(restaurant.name, restaurant.imageUrl4));
            }
        } else if (serviceType == 1) {
            RoadDatabase database = RoadDatabase.getInstance(w());
            ArrayList<FuelEntity> fuelStops = new ArrayList<>();
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = readableDatabase.rawQuery("SELECT * FROM SERVICES WHERE TYPE='fuel' ORDER BY NAME;",
                        null);
                while (cursor.moveToNext()) {
                    String serviceId = cursor.getString(cursor.getColumnIndex("SERVICE_ID"));
                    String name = cursor.getString(cursor.getColumnIndex("NAME"));
                    String imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
                    FuelEntity fuelStop = new FuelEntity();
                    fuelStop.setServiceId(serviceId);
                    fuelStop.name2 = name;
                    fuelStop.imageUrl2 = imageUrl;
                    fuelStops.add(fuelStop);
                }
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            for (FuelEntity fuelStop : fuelStops) {
                adapter.add(new AvatarEntry(fuelStop.name2, fuelStop.imageUrl2));
            }
        }
    }

    @Override
    public void Z(Context context) {
        super.Z(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                // listener is assigned only when the context is an Activity. Otherwise it keeps
                // its previous value.
                listener = (OnServiceSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnOptionSelectedListener");
            }
        }
    }

    @Override
    public void a1(ListView l, View v, int position, long id) {
        int serviceType2 = serviceType;
        // The second argument receives the entry's title at the tapped position in services.
        // Because of that, services and the adapter must hold the same entries in the same order.
        String name = services.get(position).title;
        listener.onServiceSelected(serviceType2, name);
    }

    @Override
    public void c0(Bundle savedInstanceState) {
        super.c0(savedInstanceState);

        Bundle args = r;
        try {
            // If r holds no Bundle, getInt throws. The exception is logged and serviceType keeps
            // its default of 0, so restaurants are listed.
            serviceType = args.getInt("serviceType");
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    @Override
    public View g0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_services_list, container, false);
        toolbar = v.findViewById(gov.ny.thruway.nysta.R.id.toolbar);
        return v;
    }

    @Override
    public void w0() {
        P = true;

        // Set title
        b.b.c.a_2 appCompatActivity = ((n) r()).M();
        if (appCompatActivity != null) {
            String title;
            if (serviceType == 0) {
                title = L().getString(gov.ny.thruway.nysta.R.string.restaurants);
            } else if (serviceType == 1) {
                title = L().getString(gov.ny.thruway.nysta.R.string.gas_stations);
            } else {
                // Types other than 0 and 1 get a fixed title that does not come from resources.
                title = "Services";
            }

            // A failure while setting the title is logged and not rethrown.
            try {
                appCompatActivity.x(title);
                appCompatActivity.w(null);
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            }
        }
    }

    /**
     * This interface is to be implemented by the container activity. It allows the fragment to
     * respond to selection in the ListView.
     */
    public interface OnServiceSelectedListener {
        void onServiceSelected(int serviceType, String serviceID);
    }
}

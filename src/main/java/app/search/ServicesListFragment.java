/*
 * Lists restaurant or fuel services from the SERVICES table as name-and-image rows in a ListView,
 * chosen by the serviceType argument (0 for restaurants, 1 for fuel). onCreate reads the argument,
 * onCreateView inflates the layout and keeps its toolbar, and onActivityCreated sets the toolbar
 * up as the action bar and loads the rows into an AvatarListAdapter. onResume sets the action-bar
 * title from serviceType. A tapped row sends serviceType and the row's name to the host activity's
 * OnServiceSelectedListener.
 */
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.ListFragment;

import app.adapters.AvatarEntry;
import app.adapters.AvatarListAdapter;
import app.model.service.FuelEntity;
import app.model.service.RestaurantEntity;
import app.roads.data.RoadDatabase;
import app.util.ErrorLogger;

import java.util.ArrayList;

public class ServicesListFragment extends ListFragment {

    /**
     * Assigned in onAttach when the context is an Activity. onListItemClick calls it directly.
     */
    public OnServiceSelectedListener listener;
    /**
     * Recreated in onActivityCreated and handed to the adapter. onListItemClick reads the tapped
     * row's title from it by position.
     */
    public ArrayList<AvatarEntry> services;
    /**
     * 0 lists restaurants and 1 lists fuel. Any other value leaves the list empty and titles the
     * bar 'Services'.
     */
    public int serviceType = 0;

    public Toolbar toolbar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the toolbar field is already set. The list is rebuilt from
        // the database each time this is called.
        super.onActivityCreated(savedInstanceState);
        // The toolbar is wired up only when onCreateView has found it and getActivity() is not null.
        // Otherwise this setup is skipped.
        if (toolbar != null) {
            if (getActivity() != null) {
                // The host is assumed to be an AppCompatActivity; the cast throws otherwise.
                final AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                appCompatActivity.setSupportActionBar(toolbar);
                ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The up arrow pops the fragment back stack rather than finishing the
                        // activity.
                        appCompatActivity.getSupportFragmentManager().popBackStack();
                    }
                });
            }
        }

        // A new empty list on every call, so rows are not doubled when onActivityCreated runs
        // again.
        services = new ArrayList<>();
        ArrayAdapter<AvatarEntry> adapter = new AvatarListAdapter(getContext(), services);
        this.setListAdapter(adapter);
        if (serviceType == 0) {
            RoadDatabase database = RoadDatabase.getInstance(getContext());
            ArrayList<RestaurantEntity> restaurants = new ArrayList<>();
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            Cursor cursor = null;
            try {
                // NOT LIKE '%closed' drops any SERVICE_ID that ends in 'closed', such as
                // 'x-closed'. ORDER BY NAME keeps the rows alphabetical.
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
                    restaurant.imageUrl = imageUrl;
                    restaurants.add(restaurant);
                }
            } catch (Exception e) {
                // A failure is only logged, and the restaurants read before it are still listed.
                ErrorLogger.getInstance().logException(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            // Rows are added to the adapter only after the cursor is closed. Each row keeps just
            // the name and image URL.
            for (RestaurantEntity restaurant : restaurants) {
                adapter.add(new AvatarEntry(restaurant.name, restaurant.imageUrl));
            }
        } else if (serviceType == 1) {
            RoadDatabase database = RoadDatabase.getInstance(getContext());
            ArrayList<FuelEntity> fuelStops = new ArrayList<>();
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            Cursor cursor = null;
            try {
                // Fuel services are not filtered for closed IDs, unlike restaurants.
                cursor = readableDatabase.rawQuery("SELECT * FROM SERVICES WHERE TYPE='fuel' ORDER BY NAME;",
                        null);
                while (cursor.moveToNext()) {
                    String serviceId = cursor.getString(cursor.getColumnIndex("SERVICE_ID"));
                    String name = cursor.getString(cursor.getColumnIndex("NAME"));
                    String imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
                    FuelEntity fuelStop = new FuelEntity();
                    fuelStop.setServiceId(serviceId);
                    fuelStop.name = name;
                    fuelStop.imageUrl = imageUrl;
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
                adapter.add(new AvatarEntry(fuelStop.name, fuelStop.imageUrl));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                listener = (OnServiceSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnOptionSelectedListener");
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped row's title, not an ID, is what goes to the listener's serviceID parameter.
        String name = services.get(position).title;
        listener.onServiceSelected(serviceType, name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() may be null here.
        Bundle args = getArguments();
        try {
            // If getArguments() holds no Bundle, getInt throws. The exception is logged and serviceType keeps
            // its default of 0, so restaurants are listed.
            serviceType = args.getInt("serviceType");
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_services_list, container, false);
        toolbar = v.findViewById(gov.ny.thruway.nysta.R.id.toolbar);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set title
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            String title;
            if (serviceType == 0) {
                title = getResources().getString(gov.ny.thruway.nysta.R.string.restaurants);
            } else if (serviceType == 1) {
                title = getResources().getString(gov.ny.thruway.nysta.R.string.gas_stations);
            } else {
                // Any other serviceType gets this fixed text rather than a string resource.
                title = "Services";
            }

            try {
                actionBar.setTitle(title);
                // Removes any subtitle the action bar is already showing.
                actionBar.setSubtitle(null);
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
        /**
         * serviceType is 0 or 1 as set from the arguments, and the second argument is the tapped
         * row's name.
         */
        void onServiceSelected(int serviceType, String serviceID);
    }
}

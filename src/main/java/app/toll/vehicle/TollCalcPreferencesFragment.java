/*
 * Presents the toll calculator form as preferences for vehicle class, start point and end point,
 * and passes each preference click to the host activity. Summaries are filled from shared
 * preferences and the road database on resume. While the fragment is resumed, a change listener
 * registered in onResume and removed in onPause keeps them current. isFormValid reloads the three
 * saved values into fields and checks them; it enables the submit menu item, and a tap on submit
 * sends those fields to the host activity.
 */
package app.toll.vehicle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.roads.data.RoadDatabase;
import app.model.service.InterchangeEntity;
import app.util.ErrorLogger;
import gov.ny.thruway.nysta.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple {@link PreferenceFragmentCompat} subclass.
 * Activities that contain this fragment must implement the listener interfaces below
 * to handle interaction events.
 *
 */
public class TollCalcPreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * All four listeners are the host activity, cast in onAttach.
     */
    public OnVehicleTypeClickedListener vehicleTypeListener;

    public OnStartClickedListener startListener;

    public OnEndClickedListener endListener;

    public OnSubmitListener submitListener;

    public SharedPreferences prefs;

    /**
     * Filled by isFormValid along with startPoint and endPoint; the submit path reads them right
     * after that call.
     */
    public String vehicleClass;

    public String startPoint;

    public String endPoint;

    public TollCalcPreferencesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that isn't an Activity leaves all listeners null; an activity missing any of
        // the four interfaces throws with a message naming all four.
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            try {
                vehicleTypeListener = (OnVehicleTypeClickedListener) activity;
                startListener = (OnStartClickedListener) activity;
                endListener = (OnEndClickedListener) activity;
                submitListener = (OnSubmitListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnVehicleTypeClickedListener, OnStartClickedListener, OnEndClickedListener, and OnSubmitListener");
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Inflate from xml
        addPreferencesFromResource(R.xml.toll_calc_preferences);

        // Set up click listeners
        Preference vehicleNode = findPreference("TollCalcVehicleClass");
        // The vehicle click returns true to mark it handled; the start and end clicks return
        // false.
        vehicleNode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                vehicleTypeListener.onVehicleTypeClicked();
                return true;
            }
        });

        Preference startNode =  findPreference("TollCalcStartPoint");
        startNode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startListener.onStartClicked();
                // Returning false lets the preference's default click handling run after the host
                // is notified.
                return false;
            }
        });

        Preference endNode =  findPreference("TollCalcEndPoint");
        endNode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                endListener.onEndClicked();
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used for summaries, validation and the change listener.
        prefs = getPreferenceManager().getSharedPreferences();
        // Required for onCreateOptionsMenu and onPrepareOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.new_toll_calc_actions, menu);

        MenuItem itemSubmit = menu.findItem(R.id.action_submit);
        if (itemSubmit != null) {
            // Submit starts out enabled only when the saved form is valid.
            if (isFormValid()) {
                itemSubmit.setEnabled(true);
            }
            else {
                itemSubmit.setEnabled(false);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem itemSubmit = menu.findItem(R.id.action_submit);
        if (itemSubmit != null) {
            // Rechecked each time the menu is prepared, so the enabled state follows the current
            // saved values.
            if (isFormValid()) {
                itemSubmit.setEnabled(true);
            }
            else {
                itemSubmit.setEnabled(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case R.id.action_submit:
                // isFormValid also refreshes the three fields, so the values sent are the ones
                // just checked; an invalid form sends nothing.
                if (isFormValid()) {
                    submitListener.onSubmit(vehicleClass, startPoint, endPoint);
                    return false;
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Determine if all form fields have been properly filled in.
     *
     * @return
     *      The validity of the form.
     */
    public final boolean isFormValid() {
        String [] vehicles = getResources().getStringArray(R.array.vehicle_class_values_list);
        List<String> vehicleList = new ArrayList<>(Arrays.asList(vehicles));
        // The vehicle class defaults to "2L" when unset and is valid only if it equals an entry of
        // vehicle_class_values_list.
        vehicleClass = prefs.getString("TollCalcVehicleClass", "2L");
        startPoint = prefs.getString("TollCalcStartPoint", "");
        endPoint = prefs.getString("TollCalcEndPoint", "");

        boolean vehicleValid = false;
        boolean startValid = false;
        boolean endValid = false;

        vehicleValid = vehicleList.contains(vehicleClass);

        // A point is valid only when its id resolves to an interchange in the road database; an
        // unset point reads as an empty string.
        if (RoadDatabase.getInstance(getContext()).getInterchange(startPoint) != null) {
            startValid = true;
        }

        if (RoadDatabase.getInstance(getContext()).getInterchange(endPoint) != null) {
            endValid = true;
        }

        return vehicleValid && startValid && endValid;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed; unregistered in onPause.
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Set up the toolbar
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            String title = getActivity().getTitle().toString();
            try {
                actionBar.setTitle(title);
                actionBar.setSubtitle(null);
            }
            catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        }

        // Set up summary texts
        // Vehicle node
        Preference vehicleNode = findPreference("TollCalcVehicleClass");
        // The vehicle summary is the number_of_axles string formatted with the axle count (default
        // "2"), a comma, and a height string; "L" picks the lt string and any other value picks
        // the gte string.
        String axles = String.valueOf(prefs.getString("TollCalcVehicleAxles", "2"));
        String heightStr = prefs.getString("TollCalcVehicleHeight", "L");
        String height = "";
        if (heightStr.equals("L")) {
            height = getString(R.string.toll_calc_height_lt_7_6);
        }
        else {
            height = getString(R.string.toll_calc_height_gte_7_6);
        }
        String summary = getString(R.string.number_of_axles, axles) + ", " + height;
        vehicleNode.setSummary(summary);

        // Start point node
        Preference startNode =  findPreference("TollCalcStartPoint");
        String startId = prefs.getString("TollCalcStartPoint", "");
        InterchangeEntity startInfo = RoadDatabase.getInstance(getContext()).getInterchange(startId);
        String startSummary = "Not Selected";
        if (startInfo != null) {
            // The summary reads as road name, " - Exit ", the exit id, a newline and the title; an
            // unset or unknown id shows "Not Selected".
            startSummary = startInfo.roadName + " - Exit " + startInfo.exitId + "\n" + startInfo.title;
        }
        startNode.setSummary(startSummary);

        // End point node
        Preference endNode =  findPreference("TollCalcEndPoint");
        String endId = prefs.getString("TollCalcEndPoint", "");
        InterchangeEntity endInfo = RoadDatabase.getInstance(getContext()).getInterchange(endId);
        String endSummary = "Not Selected";
        if (endInfo != null) {
            endSummary = endInfo.roadName + " - Exit " + endInfo.exitId + "\n" + endInfo.title;
        }
        endNode.setSummary(endSummary);

    }

    @Override
    public void onPause() {
        super.onPause();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                      String key) {
        // The summary is written to the preference whose key changed.
        Preference pref = findPreference(key);

        // Update vehicle summary text
        if (key.equals("TollCalcVehicleAxles") || key.equals("TollCalcVehicleHeight")) {
            String axles = String.valueOf(prefs.getString("TollCalcVehicleAxles", "2"));
            String heightStr = prefs.getString("TollCalcVehicleHeight", "L");
            String height = "";
            if (heightStr.equals("L")) {
                height = getString(R.string.toll_calc_height_lt_7_6);
            }
            else {
                height = getString(R.string.toll_calc_height_gte_7_6);
            }
            String summary = getString(R.string.number_of_axles, axles) + ", " + height;
            pref.setSummary(summary);
        }

        // Update start point summary text
        else if (key.equals("TollCalcStartPoint")) {
            // Only start point changes are handled here; the end point summary is set in onResume.
            String startId = prefs.getString("TollCalcStartPoint", "");
            InterchangeEntity startInfo = RoadDatabase.getInstance(getContext()).getInterchange(startId);
            String startSummary = "Not Selected";
            if (startInfo != null) {
                startSummary = startInfo.roadName + " - Exit " + startInfo.exitId + "\n" + startInfo.title;
            }
            pref.setSummary(startSummary);
        }
    }

    /**
     * A callback to determine activation of a vehicle type change
     *
     */
    public interface OnVehicleTypeClickedListener {
        void onVehicleTypeClicked();
    }

    /**
     * A callback for determining activation of a starting point change
     *
     */
    public interface OnStartClickedListener {
        void onStartClicked();
    }

    /**
     * A callback for determining activation of an ending point change
     *
     */
    public interface OnEndClickedListener {
        void onEndClicked();
    }

    /**
     * A callback for determining activation of a form submit
     *
     */
    public interface OnSubmitListener {
        /**
         * Receives the three values that isFormValid has just validated.
         */
        void onSubmit(String vehicleClass, String startId, String endId);
    }
}

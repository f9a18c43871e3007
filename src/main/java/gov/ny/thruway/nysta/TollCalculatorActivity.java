/*
 * Collects a vehicle class and start and end interchanges, fetches the toll fare for that trip and
 * opens the results screen. onCreate places the preferences form in the container without a
 * back-stack entry. The vehicle, start and end pickers replace the form on the back stack and are
 * popped again once a choice is made. onSubmit hides the form behind a progress bar and sends a
 * tagged Volley request. A good response is combined with the local road database into
 * TripParameters and sent to TollCalcResultsActivity, and an error response or a failed lookup
 * shows the form again with a message.
 */
package gov.ny.thruway.nysta;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.greysonparrelli.permiso.Permiso;

import app.camera.ui.TripParameters;
import app.camera.ui.JsonRequest;
import app.model.service.InterchangeEntity;
import app.model.service.TollPoint;
import app.model.service.ServicePlaza;
import app.roads.data.RoadDatabase;
import app.toll.vehicle.EndPointFragment;
import app.toll.vehicle.StartPointFragment;
import app.toll.vehicle.TollCalcPreferencesFragment;
import app.toll.vehicle.VehicleClassFragment;
import app.util.ErrorLogger;
import app.util.VolleyManager;

import gov.ny.thruway.nysta.gson_objects.toll_trip_objects.TollTripGson;
import gov.ny.thruway.nysta.gson_objects.toll_trip_objects.TollTripPlazas;
import gov.ny.thruway.nysta.gson_objects.toll_trip_objects.TollTripTollPoints;

import java.util.ArrayList;
import java.util.HashMap;

public class TollCalculatorActivity extends AppCompatActivity
        implements TollCalcPreferencesFragment.OnVehicleTypeClickedListener,
        TollCalcPreferencesFragment.OnStartClickedListener,
        TollCalcPreferencesFragment.OnEndClickedListener,
        StartPointFragment.OnStartPointSelectedListener,
        EndPointFragment.OnEndPointSelectedListener,
        TollCalcPreferencesFragment.OnSubmitListener {


    /**
     * These stay null until the first submit, which onResume and the response handlers check
     * before toggling visibility.
     */
    public ProgressBar progressBar;
    public FrameLayout fragmentContainer;

    @Override
    public void onStartPointSelected(String selected){
        // Popping the back stack removes the picker and shows the preferences form again. The
        // selected value itself is not used here.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onEndPointSelected(String entryName) {
        // Same as onStartPointSelected: picking an end point returns to the previous screen.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onVehicleTypeClicked() {
        // Each of the three picker handlers follows the same pattern: replace the container
        // contents and add the transaction to the back stack under "StartOver", so back or a
        // selection returns to the form.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        VehicleClassFragment newFragment = new VehicleClassFragment();
        fragmentTransaction.replace(R.id.fragment_container, newFragment);
        fragmentTransaction.addToBackStack("StartOver");
        fragmentTransaction.commit();
    }

    @Override
    public void onEndClicked() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        EndPointFragment newFragment = new EndPointFragment();
        fragmentTransaction.replace(R.id.fragment_container, newFragment);
        fragmentTransaction.addToBackStack("StartOver");
        fragmentTransaction.commit();
    }

    @Override
    public void onStartClicked() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        StartPointFragment newFragment = new StartPointFragment();
        fragmentTransaction.replace(R.id.fragment_container, newFragment);
        fragmentTransaction.addToBackStack("StartOver");
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toll_calculator);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the form is showing, the up arrow closes the activity; when a picker is
                // showing, it pops back to the form. The form was added without a back-stack
                // entry, so popping from the form would do nothing.
                if ( getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof TollCalcPreferencesFragment) {
                    finish();
                }
                else {
                    getSupportFragmentManager().popBackStack();
                }
            }
        });

        Permiso.getInstance().setActivity(this);

        // The form is added without addToBackStack, so it is the root of this container and back
        // from the form leaves the activity.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        TollCalcPreferencesFragment newFragment = new TollCalcPreferencesFragment();
        fragmentTransaction.replace(R.id.fragment_container, newFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Permiso.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Permiso.getInstance().setActivity(this);

        // When the user returns from the results screen, the progress bar is hidden and the form
        // is shown again. Before any submit, progressBar is null and this is skipped.
        if (progressBar != null){
            progressBar.setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();    //Call the superclass method first
        VolleyManager.getInstance(this).getRequestQueue();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels every pending request with this activity's tag before the activity is destroyed,
        // so Volley does not deliver their listeners afterwards.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("toll_calc_activity_tag");
        super.onDestroy();
    }

    @Override
    public void onSubmit(final String vehicleClass, final String startInterchangeId, final String endInterchangeId){
        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("toll_calculation", null);

        // The views are looked up here and kept in fields so that the response listeners and
        // onResume can restore the form later.
        progressBar = findViewById(R.id.progress_bar);
        fragmentContainer = findViewById(R.id.fragment_container);
        if (progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
        }

        // The vehicle class, start id and end id become the last three path segments. For example,
        // class 1 from interchange 24 to 50 ends the path in /1/24/50.
        String tollTripRequest = "https://tolls.example/api/farerate/2/"
                + vehicleClass + "/" + startInterchangeId + "/" + endInterchangeId;

        JsonRequest<TollTripGson> jsonRequest = new JsonRequest<>( tollTripRequest,
                TollTripGson.class,
                new HashMap<String, String>(),
                new Response.Listener<TollTripGson>() {
                    @Override
                    public void onResponse(TollTripGson response) {

                        // Initialize tripParameters object that we
                        // hand off to TollCalcResultsActivity,
                        // or give an error message
                        if (response.hasError()){
                            if (progressBar != null){
                                progressBar.setVisibility(View.GONE);
                                fragmentContainer.setVisibility(View.VISIBLE);
                            }

                            ErrorLogger.getInstance().logNonFatal(TollCalculatorActivity.class.getSimpleName(), response.getErrorMessage());

                            // The Snackbar uses LENGTH_INDEFINITE, so the server's error message
                            // stays visible until it is dismissed or replaced.
                            Snackbar.make(findViewById(R.id.parentLayout), response.getErrorMessage(), Snackbar.LENGTH_INDEFINITE).show();
                      }
                        else {
                            // Titles, roads, tollIds and coordinates are not in the fare response,
                            // so they come from the local road database, looked up by the
                            // submitted interchange ids.
                            RoadDatabase db = RoadDatabase.getInstance(TollCalculatorActivity.this);

                            // Get interchange info with coordinates for start and end from db
                            InterchangeEntity startInterchange = db.getInterchange(startInterchangeId);
                            InterchangeEntity endInterchange = db.getInterchange(endInterchangeId);

                            // If either interchange is missing from the database, no results
                            // screen is opened; the form comes back with a short error toast.
                            if (startInterchange != null && endInterchange != null) {

                                String startName = startInterchange.title;
                                String endName = endInterchange.title;
                                String startRoad = startInterchange.roadName;
                                // Inside this block the name refers to the database entity's
                                // tollId, which shadows the submitted id that was used for the
                                // lookup above.
                                String startInterchangeId = startInterchange.tollId;
                                double startLatitude = startInterchange.latitude;
                                double startLongitude = startInterchange.longitude;
                                String endRoad = endInterchange.roadName;
                                String endInterchangeId = endInterchange.tollId;
                                double endLatitude = endInterchange.latitude;
                                double endLongitude = endInterchange.longitude;
                                TripParameters tripParameters = new TripParameters(vehicleClass, startName, endName, startRoad, endRoad, startInterchangeId, endInterchangeId, startLatitude, startLongitude, endLatitude, endLongitude);

                                tripParameters.distance = response.getDistance();
                                // The response reports three totals (NY E-ZPass, out-of-state
                                // E-ZPass and TBM), and each is stored on its own TripParameters
                                // field.
                                double nyEzpassToll = response.getTotalNYEzpassToll();
                                double oosToll = response.getTotalOOSEzpassToll();
                                double tbmToll = response.getTotalTBMToll();
                                tripParameters.nyEzpassTolls = nyEzpassToll;
                                tripParameters.oosEzpassTolls = oosToll;
                                tripParameters.tbmTolls = tbmToll;

                                ArrayList<ServicePlaza> plazas = new ArrayList<>();
                                // Plazas on the route whose ids are not in the local database are
                                // dropped without notice, so the list can be shorter than the
                                // response.
                                for (TollTripPlazas p : response.getPlazasAndAreas()) {
                                    String pId = p.getPlazaId();
                                    ServicePlaza sp = db.getPlaza(pId);
                                    if (sp != null) {
                                        plazas.add(sp);
                                    }
                                }

                                tripParameters.plazas = plazas;

                                ArrayList<TollPoint> tollPoints = new ArrayList<>();
                                for (TollTripTollPoints t : response.getTollPoints()) {
                                    String interchangeName = t.getInterchangeName();
                                    double tbmPrice = t.getTBMToll();
                                    double nyezpassPrice = t.getNYEzpassToll();
                                    double nonnyezpassPrice = t.getNonNYEzpassToll();
                                    // The getters are read as TBM, NY, then non-NY, but the
                                    // constructor takes name, NY, non-NY, then TBM; keep this
                                    // argument order if either side changes.
                                    TollPoint tollPoint = new TollPoint(interchangeName, nyezpassPrice, nonnyezpassPrice, tbmPrice);
                                    tollPoints.add(tollPoint);
                                }

                                tripParameters.tollPoints = tollPoints;

                                Bundle tripPars = new Bundle();
                                tripPars.putParcelable("TripPar", tripParameters);

                                Intent intent = new Intent(TollCalculatorActivity.this, TollCalcResultsActivity.class);
                                intent.putExtras(tripPars);
                                // Request code 1 is used, but onActivityResult only defers to
                                // super. The form is restored when this activity resumes.
                                startActivityForResult(intent, 1);
                            }
                            else{
                                if (progressBar != null){
                                    progressBar.setVisibility(View.GONE);
                                    fragmentContainer.setVisibility(View.VISIBLE);
                                }
                                Toast.makeText(TollCalculatorActivity.this, "Error loading trip results", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse failure, the form is restored and a toast is shown. Unlike
                // the server-error path, nothing is logged.
                if (progressBar != null){
                    progressBar.setVisibility(View.GONE);
                    fragmentContainer.setVisibility(View.VISIBLE);
                }
                Toast.makeText(TollCalculatorActivity.this, "Error loading trip results", Toast.LENGTH_SHORT).show();
            }
        });

        // Assign a tag to the request
        jsonRequest.setTag("toll_calc_activity_tag");

        // Add the request to the shared request queue
        VolleyManager.getInstance(this).getRequestQueue().add(jsonRequest);
    }
}

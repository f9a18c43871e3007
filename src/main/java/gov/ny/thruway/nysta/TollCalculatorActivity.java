package gov.ny.thruway.nysta;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import b.b.c.n;
import b.l.b.c0;
import b.l.b.l0;

import c.a.b.q;
import c.a.b.u;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.camera.ui.CameraInfo;
import app.camera.ui.JsonRequest;
import app.model.service.InterchangeEntity;
import app.model.service.LocationEntity;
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

/**
 * Hosts the calculator's screens in fragment_container. It sends the chosen trip to the fare
 * service, then opens TollCalcResultsActivity with the result.
 */
public class TollCalculatorActivity extends n
        implements TollCalcPreferencesFragment.OnVehicleTypeClickedListener,
        TollCalcPreferencesFragment.OnStartClickedListener,
        TollCalcPreferencesFragment.OnEndClickedListener,
        StartPointFragment.OnStartPointSelectedListener,
        EndPointFragment.OnEndPointSelectedListener,
        TollCalcPreferencesFragment.OnSubmitListener {


    public ProgressBar progressBar;
    public FrameLayout fragmentContainer;

    @Override
    public void onBackFromDialog(String selected){
        // Steps back the same way the toolbar navigation does when a sub-screen is showing.
        H().W();
    }

    @Override
    public void onEndPointSelected(String entryName) {
        // Same as onBackFromDialog: picking an end point returns to the previous screen.
        H().W();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result of the results screen, started with request code 1, is not used here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onVehicleTypeClicked() {
        c0 fm = H();
        l0 fragmentTransaction = new b.l.b.a_2(fm);
        VehicleClassFragment newFragment = new VehicleClassFragment();
        fragmentTransaction.j(R.id.fragment_container, newFragment);
        // All three sub-screens share the back-stack name "StartOver", so entries cannot be told
        // apart by name.
        fragmentTransaction.d("StartOver");
        fragmentTransaction.e();
    }

    @Override
    public void onEndClicked() {
        c0 fm = H();
        l0 fragmentTransaction = new b.l.b.a_2(fm);
        EndPointFragment newFragment = new EndPointFragment();
        fragmentTransaction.j(R.id.fragment_container, newFragment);
        fragmentTransaction.d("StartOver");
        fragmentTransaction.e();
    }

    @Override
    public void onStartClicked() {
        c0 fm = H();
        l0 fragmentTransaction = new b.l.b.a_2(fm);
        StartPointFragment newFragment = new StartPointFragment();
        fragmentTransaction.j(R.id.fragment_container, newFragment);
        fragmentTransaction.d("StartOver");
        fragmentTransaction.e();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toll_calculator);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Q(toolbar);

        b.b.c.a_2 actionBar = M();
        if (actionBar != null) {
            actionBar.p(true);
            actionBar.o(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preferences screen is the bottom one, so navigation there leaves the
                // activity. On any other screen it steps back.
                if ( H().H(R.id.fragment_container) instanceof TollCalcPreferencesFragment) {
                    finish();
                }
                else {
                    H().W();
                }
            }
        });

        c.d.a.a_2.d.e(this);

        c0 fm = H();
        l0 fragmentTransaction = new b.l.b.a_2(fm);
        TollCalcPreferencesFragment newFragment = new TollCalcPreferencesFragment();
        fragmentTransaction.j(R.id.fragment_container, newFragment);
        // Added without a back-stack name, unlike the sub-screens opened later.
        fragmentTransaction.e();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        c.d.a.a_2.d.c(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        c.d.a.a_2.d.e(this);

        // progressBar is null until the first submit. The container was left hidden when results
        // opened, so returning here shows it again.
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
    public void onSubmit(final String vehicleClass, final String startInterchangeId, final String endInterchangeId){
        // Logged before the request is sent, so failed calculations are counted too.
        FirebaseAnalytics.getInstance(getApplicationContext()).a("toll_calculation", null);

        // Looked up here rather than in onCreate. That is why onResume and the callbacks check for
        // null.
        progressBar = findViewById(R.id.progress_bar);
        fragmentContainer = findViewById(R.id.fragment_container);
        if (progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
        }

        // Ids are joined as raw, unencoded path segments in the order class, start, end. For
        // example, class 1, start 24 and end 50 give a path ending in /2/1/24/50.
        String tollTripRequest = "https://tolls.example/api/farerate/2/"
                + vehicleClass + "/" + startInterchangeId + "/" + endInterchangeId;

        JsonRequest<TollTripGson> jsonRequest = new JsonRequest<>( tollTripRequest,
                TollTripGson.class,
                new HashMap<String, String>(),
                new q.b_2<TollTripGson>() {
                    @Override
                    public void a(TollTripGson response) {

                        // Initialize tripParameters object that we
                        // hand off to TollCalcResultsActivity,
                        // or give an error message
                        if (response.hasError()){
                            if (progressBar != null){
                                progressBar.setVisibility(View.GONE);
                                fragmentContainer.setVisibility(View.VISIBLE);
                            }

                            // The service's own message is both logged and shown to the user.
                            ErrorLogger.getInstance().logNonFatal(TollCalculatorActivity.class.getSimpleName(), response.getErrorMessage());

                            // Indefinite, so it stays until dismissed or replaced.
                            Snackbar.j(findViewById(R.id.parentLayout), response.getErrorMessage(), Snackbar.LENGTH_INDEFINITE).l();
                      }
                        else {
                            RoadDatabase db = RoadDatabase.getInstance(TollCalculatorActivity.this);

                            // Get interchange info with coordinates for start and end from db
                            InterchangeEntity startInterchange = db.getInterchange(startInterchangeId);
                            // These use the submitted ids. The locals of the same names declared
                            // below shadow the parameters only from that point on.
                            InterchangeEntity endInterchange = db.getInterchange(endInterchangeId);

                            // Both interchanges must be in the local database. Otherwise only a
                            // toast is shown.
                            if (startInterchange != null && endInterchange != null) {

                                String startName = startInterchange.name;
                                String endName = endInterchange.name;
                                String startRoad = startInterchange.road;
                                String startInterchangeId = startInterchange.id;
                                double startLatitude = startInterchange.latitude;
                                double startLongitude = startInterchange.longitude;
                                String endRoad = endInterchange.road;
                                String endInterchangeId = endInterchange.id;
                                double endLatitude = endInterchange.latitude;
                                double endLongitude = endInterchange.longitude;
                                CameraInfo tripParameters = new CameraInfo(vehicleClass, startName, endName, startRoad, endRoad, startInterchangeId, endInterchangeId, startLatitude, startLongitude, endLatitude, endLongitude);

                                tripParameters.distance = response.getDistance();
                                double nyEzpassToll = response.getTotalNYEzpassToll();
                                double oosToll = response.getTotalOOSEzpassToll();
                                double tbmToll = response.getTotalTBMToll();
                                tripParameters.nyEzpassToll = nyEzpassToll;
                                tripParameters.oosEzpassToll = oosToll;
                                tripParameters.tbmToll = tbmToll;

                                ArrayList<ServicePlaza> plazas = new ArrayList<>();
                                for (TollTripPlazas p : response.getPlazasAndAreas()) {
                                    String pId = p.getPlazaId();
                                    ServicePlaza sp = db.getPlaza(pId);
                                    // Plazas missing from the database are dropped, so the list
                                    // may be shorter than the response. Order is kept.
                                    if (sp != null) {
                                        plazas.add(sp);
                                    }
                                }

                                tripParameters.plazas = plazas;

                                ArrayList<LocationEntity> eventsWithTolls = new ArrayList<>();
                                for (TollTripTollPoints t : response.getTollPoints()) {
                                    String eventName = t.getInterchangeName();
                                    double tbmPrice = t.getTBMToll();
                                    double nyezpassPrice = t.getNYEzpassToll();
                                    double nonnyezpassPrice = t.getNonNYEzpassToll();
                                    // Constructor order is name, NY E-ZPass, non-NY E-ZPass,
                                    // tolls-by-mail. This differs from the order the prices are
                                    // read above.
                                    LocationEntity locationEntity = new LocationEntity(eventName, nyezpassPrice, nonnyezpassPrice, tbmPrice);
                                    eventsWithTolls.add(locationEntity);
                                }

                                tripParameters.tollPoints = eventsWithTolls;

                                Bundle tripPars = new Bundle();
                                tripPars.putParcelable("TripPar", tripParameters);

                                Intent intent = new Intent(TollCalculatorActivity.this, TollCalcResultsActivity.class);
                                intent.putExtras(tripPars);
                                // The progress bar stays visible here. onResume restores the form
                                // when the user comes back.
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
                }, new q.a_2() {
            @Override
            public void b(u error) {
                // Request failures end the same way as a missing interchange: the form is restored
                // and a short toast is shown.
                if (progressBar != null){
                    progressBar.setVisibility(View.GONE);
                    fragmentContainer.setVisibility(View.VISIBLE);
                }
                Toast.makeText(TollCalculatorActivity.this, "Error loading trip results", Toast.LENGTH_SHORT).show();
            }
        });

        // Assign a tag to the request
        jsonRequest.y = "toll_calc_activity_tag";

        // Add the request to the shared request queue
        VolleyManager.getInstance(this).getRequestQueue().a(jsonRequest);
    }
}

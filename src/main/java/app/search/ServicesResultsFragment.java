package app.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.greysonparrelli.permiso.Permiso;

import app.camera.ui.JsonRequest;
import app.camera.ui.WeakLocationCallback;
import app.adapters.CommuterLotAdapter;
import app.adapters.FarmMarketAdapter;
import app.adapters.ServiceAreaAdapter;
import app.adapters.WelcomeCenterAdapter;
import app.model.service.CommuterLotEntity;
import app.model.service.Entity;
import app.model.service.FarmMarketEntity;
import app.model.service.RestAreaEntity;
import app.model.service.ServicePlaza;
import app.roads.data.RoadDatabase;
import app.util.ErrorLogger;
import app.util.AppUtils;
import app.util.VolleyManager;

import gov.ny.thruway.nysta.gson_objects.service_objects.ServiceResult;
import gov.ny.thruway.nysta.gson_objects.service_objects.ServicesSearchResultGson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ServicesResultsFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ServiceAreaAdapter.ItemClickListener, FarmMarketAdapter.LinkListener {

    /**
     * Identifier sent with the service requests.
     */
    public static final String RANDOM_ID = AppUtils.newRandomId();

    /**
     * Listener for passing selection to host activity.
     */
    public OnPlazaSelectedListener plazaSelectedListener;

    /**
     * Listeners and callbacks for location updates.
     */
    public WeakLocationCallback locationCallbackWrapper;
    public LocationCallback locationCallback;
    public LocationRequest locationRequest;

    /**
     * Members for the Google API client and the location client.
     */
    public GoogleApiClient googleApiClient = null;
    public FusedLocationProviderClient locationClient;

    /**
     * Members for the RecyclerView.
     */
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter adapter;
    public RecyclerView recyclerView;

    /**
     * Progress and refresh views.
     */
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * POJO results that form the lists shown in the {@link RecyclerView}.
     */
    public List<ServicePlaza> plazas = new ArrayList<>();
    public List<RestAreaEntity> restAreas = new ArrayList<>();
    public List<FarmMarketEntity> farmMarkets = new ArrayList<>();
    public List<CommuterLotEntity> parkAndRides = new ArrayList<>();
    public List<Entity> results = new ArrayList<>();

    /**
     * {@link SharedPreferences} and the current and last searched locations.
     */
    public SharedPreferences preferences;
    public Location currentLocation;
    public Location searchLocation;

    /**
     * Message displayed when showing empty views.
     */
    public String emptyMessage;

    /**
     * HTTP request queue.
     */
    public RequestQueue requestQueue;

    /**
     * Results type and search string from the fragment arguments.
     */
    public int resultsType = 0;
    public String searchString = "";

    /**
     * State flags for location access, service results and dialogs.
     */
    public boolean hasLocationPermission = false;
    public boolean notOnThruway = false;
    public boolean servicesError = false;
    public boolean hasServiceResults = false;
    public boolean gpsDialogShowing = false;
    public boolean firstLocationPending = true;

    /**
     * Called when a {@link Fragment} is first attached to {@link android.content.Context}.
     * @param context Context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host activity that does not implement OnPlazaSelectedListener fails attachment with a
        // descriptive ClassCastException. For a context that is not an Activity,
        // plazaSelectedListener stays null, and onItemClick needs it set.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            try {
                plazaSelectedListener = (ServicesResultsFragment.OnPlazaSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnPlazaSelectedListener");
            }
        }
    }

    /**
     * Request to the server for the {@link ServiceResult} objects.
     */
    public final void requestServices() {
        try {
            // The path order is id / latitude / longitude / optional search term. Locale.US keeps
            // a dot as the decimal separator whatever the device locale is, and %.6f pads or
            // rounds to six places, so 42.65 becomes "42.650000". A null currentLocation throws
            // here and ends up in the catch below.
            String url = "https://services.example/appsvcs/api/AppServices/TWYservices/" +
                    RANDOM_ID + "/" +
                    String.format(Locale.US, "%.6f", currentLocation.getLatitude()) + "/" +
                    String.format(Locale.US, "%.6f", currentLocation.getLongitude()) +
                    "/";

            /**
             * Trim the searchString variable and replace special characters for use in the
             * URL.
             */
            if (!searchString.trim().equals("")) {
                // Every character outside A-Z, a-z and 0-9 is removed, spaces included, so "Exit
                // 24-B!" is sent as "Exit24B". A blank or whitespace-only search adds nothing, and
                // the URL then ends with the trailing slash.
                String alphaNumericSearchString = searchString.replaceAll("[^A-Za-z0-9]", "");

                /**
                 * Encode the search string using the UTF-8 Charset.
                 */
                String encodedString = URLEncoder.encode(alphaNumericSearchString, "UTF-8");
                url = url + encodedString.replaceAll("\\+","%20");
            }

            final Class<ServicesSearchResultGson> servicesSearchResultGsonClass = ServicesSearchResultGson.class;

            /**
             * Headers for the {@link JsonRequest}, which parses the server's JSON into a GSON object.
             */
            final HashMap<String, String> headerMap = new HashMap<>();
            /**
             * On success, look up each result in the database and update the lists.
             */
            Response.Listener<ServicesSearchResultGson> successResponse = new Response.Listener<ServicesSearchResultGson>() {
                @Override
                public void onResponse(ServicesSearchResultGson servicesSearchResultGson) {

                    boolean hasError;
                    SQLiteDatabase db;
                    Cursor cursor;
                    String query;

                    /**
                     * Create a new {@link ArrayList} for {@link Entity} POJO. This will be
                     * modified and then dropped into the {@link RecyclerView} for display.
                     */
                    List<Entity> list = new ArrayList<>();
                    // hasError decides which branch runs for every results type below.
                    hasError = servicesSearchResultGson.hasError();
                    ArrayList<ServiceResult> serviceResults = servicesSearchResultGson.getServiceResults();
                    notOnThruway = false;
                    if (hasError) {
                        // This is an exact, case-sensitive match on the server's text. Any other
                        // error text counts as a general services error. notOnThruway is reset
                        // above on every response, so it only reflects the latest one.
                        if (servicesSearchResultGson.getErrorMessage().equals("Point not on Thruway system")) {
                            notOnThruway = true;
                            emptyMessage = getString(gov.ny.thruway.nysta.R.string.not_on_thruway);
                        } else {
                            servicesError = true;
                            emptyMessage = getString(gov.ny.thruway.nysta.R.string.services_error);
                        }
                    }

                    final RoadDatabase roadDb = RoadDatabase.getInstance(getContext());

                    // resultsType picks which category is kept: 0, 3 and 4 keep travel plazas, 1
                    // farm markets, 5 park and ride lots, and 6 rest areas. Any other value leaves
                    // the views untouched, and updateAdapter is not called.
                    switch (resultsType) {
                        case 0:
                        case 4:
                        case 3:
                            /**
                             * Service Areas are needed here.
                             */
                            if (hasError) {
                                // On an error the list is emptied so updateAdapter clears the
                                // plazas and shows emptyMessage.
                                results = new ArrayList<>();
                            } else {
                                hasServiceResults = true;
                                for (ServiceResult result : serviceResults) {

                                    String serviceAreaId;
                                    double serviceAreaDistance;
                                    String serviceAreaCategory;

                                    serviceAreaId = result.getId();
                                    serviceAreaCategory = result.getCategory();
                                    serviceAreaDistance = result.getDistance();

                                    // Categories are compared without regard to case. Results with
                                    // an empty id are skipped, and so are ids with no plaza in the
                                    // database.
                                    if (serviceAreaCategory.equalsIgnoreCase("travel plaza") && !serviceAreaId.equals("")) {

                                        ServicePlaza plaza = roadDb.getPlaza(serviceAreaId);
                                        if (plaza != null) {
                                            plaza.distance = serviceAreaDistance;
                                            list.add(plaza);
                                        }
                                    }
                                }
                                /**
                                 * Send the {@link List} to the {@link List} results.
                                 */
                                results = list;
                            }
                            /**
                             * Update the {@link RecyclerView}.
                             */
                            updateAdapter();

                            break;
                        case 1:
                            /**
                             * Farm markets.
                             */
                            if (hasError) {
                                // On an error the list is emptied, as for plazas, so updateAdapter
                                // clears the list the adapter holds and shows emptyMessage.
                                results = new ArrayList<>();
                            } else {
                                hasServiceResults = true;
                                for (ServiceResult result : serviceResults) {

                                    String farmMarketId;
                                    String farmMarketCategory;
                                    double farmMarketDistance;

                                    farmMarketId = result.getId();
                                    farmMarketCategory = result.getCategory();
                                    farmMarketDistance = result.getDistance();

                                    if (farmMarketCategory.equalsIgnoreCase("farm market") && !farmMarketId.equals("")) {

                                        /**
                                         * Query the database for the {@link FarmMarketEntity} pojo.
                                         */
                                        query = "SELECT * FROM FARM_MARKETS WHERE FARM_MARKET_ID = ?;";
                                        db = roadDb.getReadableDatabase();
                                        cursor = null;
                                        FarmMarketEntity farmMarket = null;
                                        try {
                                            cursor = db.rawQuery(query, new String[]{farmMarketId});
                                            // A row is only built when exactly one row matches the
                                            // id. Zero rows or duplicate ids leave farmMarket
                                            // null, so that result is skipped.
                                            if (cursor.getCount() == 1) {
                                                while (cursor.moveToNext()) {
                                                    farmMarket = new FarmMarketEntity(
                                                            cursor.getString(cursor.getColumnIndex("FARM_MARKET_ID")),
                                                            cursor.getString(cursor.getColumnIndex("TPID")),
                                                            cursor.getString(cursor.getColumnIndex("TP_NAME")),
                                                            cursor.getString(cursor.getColumnIndex("TYPE")),
                                                            cursor.getString(cursor.getColumnIndex("FARM")),
                                                            cursor.getString(cursor.getColumnIndex("HOURS")),
                                                            cursor.getString(cursor.getColumnIndex("PRODUCTS")),
                                                            cursor.getString(cursor.getColumnIndex("ROUTE_ID")),
                                                            cursor.getString(cursor.getColumnIndex("ROUTE")),
                                                            cursor.getString(cursor.getColumnIndex("DIRECTION")),
                                                            cursor.getDouble(cursor.getColumnIndex("MILEPOST")),
                                                            cursor.getDouble(cursor.getColumnIndex("LATITUDE")),
                                                            cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
                                                }
                                            }
                                        } catch (Exception e) {
                                            ErrorLogger.getInstance().logException(e);
                                        } finally {
                                            if (cursor != null && !cursor.isClosed()) {
                                                cursor.close();
                                            }
                                        }

                                        /**
                                         * If the POJO isn't empty then add it to the {@link List}.
                                         */
                                        if (farmMarket != null) {
                                            farmMarket.distance = farmMarketDistance;
                                            list.add(farmMarket);
                                        }
                                    }
                                }
                                /**
                                 * Send the {@link List} to the {@link List} results.
                                 */
                                results = list;
                                // The farm market empty message comes from the stored
                                // "farmMarketMessage" preference and falls back to the bundled
                                // string. It is only set on a successful response.
                                SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                                emptyMessage = defaultPreferences.getString("farmMarketMessage",
                                        getString(gov.ny.thruway.nysta.R.string.farm_markets_empty));
                            }
                            /**
                             * Update the Views.
                             */
                            updateAdapter();

                            break;
                        case 5:
                            /**
                             * Park and ride lots.
                             */
                            if (hasError) {
                                results = new ArrayList<>();
                            } else {
                                hasServiceResults = true;
                                /**
                                 * Create POJO of {@link CommuterLotEntity} from the results.
                                 */
                                for (ServiceResult result : serviceResults) {

                                    String commuterLotId;
                                    String commuterLotCategory;
                                    double commuterLotDistance;

                                    commuterLotId = result.getId();
                                    commuterLotCategory = result.getCategory();
                                    commuterLotDistance = result.getDistance();

                                    if (commuterLotCategory.equalsIgnoreCase("park and ride lot") && !commuterLotId.equals("")) {

                                        /**
                                         * Query the {@link CommuterLotEntity} in the database.
                                         */
                                        query = "SELECT * FROM COMMUTER_LOTS WHERE COMMUTER_LOT_ID = ?;";
                                        db = roadDb.getReadableDatabase();
                                        cursor = null;
                                        CommuterLotEntity commuterLot = null;
                                        try {
                                            cursor = db.rawQuery(query, new String[]{commuterLotId});
                                            // A row is only built when exactly one row matches the
                                            // id. Zero or duplicate matches leave commuterLot null
                                            // and the result is dropped. LIGHTED and PAVED become
                                            // true only for the stored value 1.
                                            if (cursor.getCount() == 1) {
                                                while (cursor.moveToNext()) {
                                                    commuterLot = new CommuterLotEntity(
                                                            cursor.getString(cursor.getColumnIndex("COMMUTER_LOT_ID")),
                                                            cursor.getString(cursor.getColumnIndex("TITLE")),
                                                            cursor.getString(cursor.getColumnIndex("EXIT_ID")),
                                                            cursor.getLong(cursor.getColumnIndex("LIGHTED")) == 1L,
                                                            cursor.getLong(cursor.getColumnIndex("PAVED")) == 1L,
                                                            cursor.getInt(cursor.getColumnIndex("NUM_SPACES")),
                                                            cursor.getString(cursor.getColumnIndex("RUN_BY")),
                                                            cursor.getString(cursor.getColumnIndex("COMMENTS")),
                                                            cursor.getDouble(cursor.getColumnIndex("LATITUDE")),
                                                            cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
                                                }
                                            }
                                        } catch (Exception e) {
                                            ErrorLogger.getInstance().logException(e);
                                        } finally {
                                            if (cursor != null && !cursor.isClosed()) {
                                                cursor.close();
                                            }
                                        }

                                        /**
                                         * If the POJO isn't empty then add it to the {@link List}.
                                         */
                                        if (commuterLot != null) {
                                            commuterLot.distance = commuterLotDistance;
                                            list.add(commuterLot);
                                        }
                                    }
                                }
                                /**
                                 * Send the {@link List} to the {@link List} results.
                                 */
                                results = list;
                            }
                            /**
                             * Update the Views.
                             */
                            updateAdapter();

                            break;
                        case 6:
                            /**
                             * Rest areas. Iterate through the result and add the individual
                             * welcome center {@link RestAreaEntity}s.
                             */
                            if (hasError) {
                                results = new ArrayList<>();
                            } else {
                                hasServiceResults = true;
                                for (ServiceResult result : serviceResults) {

                                    String restAreaId;
                                    String restAreaCategory;
                                    double distance;

                                    restAreaId = result.getId();
                                    restAreaCategory = result.getCategory();
                                    distance = result.getDistance();

                                    if (restAreaCategory.equalsIgnoreCase("rest area") && !restAreaId.equals("")) {

                                        /**
                                         * Query the database for the {@link RestAreaEntity} pojo.
                                         */
                                        query = "SELECT * FROM REST_AREAS WHERE REST_AREA_ID = ?;";
                                        db = roadDb.getReadableDatabase();
                                        cursor = null;
                                        RestAreaEntity restArea = null;
                                        try {
                                            cursor = db.rawQuery(query, new String[]{restAreaId});
                                            // A row is only built when exactly one row matches the
                                            // id. Zero or duplicate matches leave restArea null
                                            // and the result is dropped.
                                            if (cursor.getCount() == 1) {
                                                while (cursor.moveToNext()) {
                                                    restArea = new RestAreaEntity(
                                                            cursor.getString(cursor.getColumnIndex("REST_AREA_ID")),
                                                            cursor.getString(cursor.getColumnIndex("TITLE")),
                                                            cursor.getString(cursor.getColumnIndex("TYPE")),
                                                            cursor.getString(cursor.getColumnIndex("ADDITIONAL")),
                                                            cursor.getString(cursor.getColumnIndex("ROUTE")),
                                                            cursor.getString(cursor.getColumnIndex("DIRECTION")),
                                                            cursor.getString(cursor.getColumnIndex("LOCATION")),
                                                            cursor.getDouble(cursor.getColumnIndex("MILEPOST")),
                                                            cursor.getDouble(cursor.getColumnIndex("LATITUDE")),
                                                            cursor.getDouble(cursor.getColumnIndex("LONGITUDE")));
                                                }
                                            }
                                        } catch (Exception e) {
                                            ErrorLogger.getInstance().logException(e);
                                        } finally {
                                            if (cursor != null && !cursor.isClosed()) {
                                                cursor.close();
                                            }
                                        }

                                        /**
                                         * Only welcome centers are added to the {@link List}.
                                         */
                                        if (restArea != null && restArea.type.equals("wc")) {
                                            // The type must equal "wc" exactly, case included.
                                            // Every other rest area type is left out even though
                                            // its row was found.
                                            restArea.distance = distance;
                                            list.add(restArea);
                                        }
                                    }
                                }
                                results = list;
                            }
                            updateAdapter();

                            break;
                    }
                }
            };

            /**
             * On Error we will write a message we couldn't load the Services and empty the results.
             */
            Response.ErrorListener errorResponse = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure or timeout shows the services error text with an empty
                    // list. The servicesError flag is not changed here.
                    emptyMessage = getString(gov.ny.thruway.nysta.R.string.services_error);
                    results = new ArrayList<>();
                    updateAdapter();
                }
            };

            JsonRequest<ServicesSearchResultGson> serviceRequest = new JsonRequest<>(
                    url,servicesSearchResultGsonClass,headerMap,
                    successResponse,errorResponse);
            /**
             * Timing out after 10 seconds, with one retry.
             */
            serviceRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10*1000,
                    1,
                    1.0F));
            // This tag is what onStop uses to cancel pending service requests.
            serviceRequest.setTag("service_results_tag");

            /**
             * Adding the request to the queue.
             */
            VolleyManager.getInstance(getContext()).getRequestQueue().add(serviceRequest);
        } catch (Exception e) {
            // Any exception while building or queuing the request is logged, and the empty view
            // replaces the spinner.
            ErrorLogger.getInstance().logException(e);
            showEmptyResults();
        }
    }

    /**
     * Click Listener for Adapters. {@link ServiceAreaAdapter.ItemClickListener} and
     * {@link FarmMarketAdapter.LinkListener}.
     *
     * @param serviceAreaId String.
     */
    @Override
    public void
	onItemClick(final String serviceAreaId) {
        plazaSelectedListener.onPlazaSelected(serviceAreaId);
    }

    /**
     * A farm market's more-info button holds the id of the service area the market stands at
     * (its tpid): it opens that service area like a tapped plaza.
     */
    @Override
    public void onLinkClick(final String serviceAreaId) {
        onItemClick(serviceAreaId);
    }

    /**
     * Clears the results and refreshes the views, so the empty view is shown.
     */
    public final void showEmptyResults() {
        // Clearing firstLocationPending means later permission checks require GPS to be enabled
        // and the permission to be granted, with no first-run bypass.
        firstLocationPending = false;
        if (!progressBar.isShown() && !swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
        results = new ArrayList<>();
        updateAdapter();
    }

    /**
     * Method for displaying, hiding and resetting the empty views.
     *
     * @param view View.
     */
    public final void
	updateEmptyView(View view) {
        try {
            // A count of 0 from the adapter shows the empty view with emptyMessage. Any other
            // count hides it.
            if (adapter.getItemCount() == 0) {
                updateEmptyState(false);

                View emptyView = view.findViewById(gov.ny.thruway.nysta.R.id.empty_view);

                /**
                 * This is the String to create to show the user the search string used for the
                 * query.
                 */
                String emptyMessageString;

                emptyView.setVisibility(hasLocationPermission ? View.VISIBLE : View.GONE);
                // The quoted search string is shown only for a non-empty search while on the
                // Thruway. Otherwise that text view is hidden.
                if (!searchString.equals("") && !notOnThruway) {
                    emptyMessageString = getResources().getString(
                            gov.ny.thruway.nysta.R.string.search_string_quote,
                            searchString);
                    TextView quoteText = emptyView.findViewById(gov.ny.thruway.nysta.R.id.search_string_text);
                    quoteText.setText(emptyMessageString);
                    quoteText.setVisibility(View.VISIBLE);
                } else {
                    emptyView.findViewById(gov.ny.thruway.nysta.R.id.search_string_text).setVisibility(View.GONE);
                }
                TextView warningText = emptyView.findViewById(gov.ny.thruway.nysta.R.id.empty_text);

                warningText.setText(emptyMessage);
            } else {
                updateEmptyState(true);
                view.findViewById(gov.ny.thruway.nysta.R.id.empty_view).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    @Override
    public void
	onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Retrieve and decide how to handle search arguments.
         */
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // Missing arguments keep the defaults: type 0 (travel plazas) and an empty search
            // string.
            resultsType = arguments.getInt("ResultsType", 0);
            searchString = arguments.getString("SearchString", "");
        }
        locationClient = new FusedLocationProviderClient(getContext());

        /**
         * Setup location request and callback. A new search is made once the location has
         * moved more than a mile from the last search.
         */
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (Location location : locationResult.getLocations()) {
                    currentLocation = location;
                    // Each delivered location becomes currentLocation, but a search only runs for
                    // the first fix (searchLocation still null) or once the device is strictly
                    // more than 1609.344 m (one mile) from the last search point. For example,
                    // 1,700 m away triggers a search, while 1,600 m or exactly 1609.344 m does
                    // not. Every location in the batch is checked in order, so one batch can
                    // trigger more than one search.
                    if (searchLocation != null && !(currentLocation.distanceTo(searchLocation) > 1609.344)) {
                        continue;
                    }
                    hasServiceResults = false;
                    searchLocation = location;
                    requestServices();
                }
            }
        };
        // The callback is registered and removed only through this wrapper. Every start and stop
        // call receives this one instance.
        locationCallbackWrapper = new WeakLocationCallback(locationCallback);
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        /**
         * Build the GoogleApiClient
         */
        if (googleApiClient == null) {
            GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(
                    getContext());
            apiClientBuilder.addConnectionCallbacks(this);
            apiClientBuilder.addOnConnectionFailedListener(this);
            apiClientBuilder.addApi(LocationServices.API);
            googleApiClient = apiClientBuilder.build();
        }
        // This is the default empty text. Responses and errors replace it later.
        emptyMessage = getString(gov.ny.thruway.nysta.R.string.empty_results);
    }

    public final void updateEmptyState(boolean hasResults) {
        View view = getView();

        if (view == null) {
            return;
        }

        // Missing location permission takes priority over every other state. Only the no-location
        // view is shown, and empty_in_direction is left as it is.
        if (!hasLocationPermission) {
            /**
             * There is no location access, so this layout is visible.
             */
            view.findViewById(gov.ny.thruway.nysta.R.id.no_location_view).setVisibility(View.VISIBLE);
            view.findViewById(gov.ny.thruway.nysta.R.id.empty_view).setVisibility(View.GONE);
        } else if (hasResults && hasServiceResults) {
            /**
             * There are service results, so all of the empty views are hidden.
             */
            view.findViewById(gov.ny.thruway.nysta.R.id.no_location_view).setVisibility(View.GONE);
            view.findViewById(gov.ny.thruway.nysta.R.id.empty_view).setVisibility(View.GONE);
            view.findViewById(gov.ny.thruway.nysta.R.id.empty_in_direction).setVisibility(View.GONE);
        } else if (!hasResults && notOnThruway) {
            /**
             * The user is not on the thruway so results are not available.
             */
            view.findViewById(gov.ny.thruway.nysta.R.id.no_location_view).setVisibility(View.GONE);
            view.findViewById(gov.ny.thruway.nysta.R.id.empty_view).setVisibility(View.VISIBLE);
            view.findViewById(gov.ny.thruway.nysta.R.id.empty_in_direction).setVisibility(View.GONE);
        } else if (!hasResults && servicesError) {
            /**
             * Services error.
             */
            view.findViewById(gov.ny.thruway.nysta.R.id.no_location_view).setVisibility(View.GONE);
            view.findViewById(gov.ny.thruway.nysta.R.id.empty_view).setVisibility(View.VISIBLE);
            view.findViewById(gov.ny.thruway.nysta.R.id.empty_in_direction).setVisibility(View.GONE);
        } else if (!hasResults) {
            /**
             * No results are available.
             */
            view.findViewById(gov.ny.thruway.nysta.R.id.no_location_view).setVisibility(View.GONE);
            view.findViewById(gov.ny.thruway.nysta.R.id.empty_view).setVisibility(View.VISIBLE);
            view.findViewById(gov.ny.thruway.nysta.R.id.empty_in_direction).setVisibility(View.GONE);
        } else {
            /**
             * Results are available.
             */
            view.findViewById(gov.ny.thruway.nysta.R.id.no_location_view).setVisibility(View.GONE);
            view.findViewById(gov.ny.thruway.nysta.R.id.empty_view).setVisibility(View.GONE);
            view.findViewById(gov.ny.thruway.nysta.R.id.empty_in_direction).setVisibility(View.GONE);
        }
    }

    public final void
		updateAdapter() {
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);

        /**
         * Clear and re-populate the Lists that are bound to instances of the adapters employed by
         * this Fragment.
         */
        if (results != null) {

            /**
             * If necessary, initialize the List to be bound to the {@link RecyclerView}
             * adapter.
             */
            if (plazas == null) {
                plazas = new ArrayList<>();
            }
            // The typed lists are cleared and refilled in place rather than replaced. A null list
            // is recreated here first.
            plazas.clear();

            /**
             * If necessary, initialize the List to be bound to the {@link RecyclerView}
             * adapter.
             */
            if (parkAndRides == null) {
                parkAndRides = new ArrayList<>();
            }
            parkAndRides.clear();

            /**
             * If necessary, initialize the List to be bound to the {@link RecyclerView}
             * adapter.
             */
            if (farmMarkets == null) {
                farmMarkets = new ArrayList<>();
            }
            farmMarkets.clear();

            if (restAreas == null) {
                restAreas = new ArrayList<>();
            }
            restAreas.clear();

            // Each entity goes to the list of its own type. Entities of any other type are dropped
            // when results is cleared below.
            for (Entity entity : results) {
                if (entity instanceof ServicePlaza) {
                    plazas.add((ServicePlaza) entity);
                } else if (entity instanceof CommuterLotEntity) {
                    parkAndRides.add((CommuterLotEntity) entity);
                } else if (entity instanceof FarmMarketEntity) {
                    farmMarkets.add((FarmMarketEntity) entity);
                } else if (entity instanceof RestAreaEntity) {
                    restAreas.add((RestAreaEntity) entity);
                }
            }
            // results is emptied after its entries are sorted into the typed lists. It is the same
            // object as the list built in the success handler, so results only passes one batch
            // across and never holds data between calls.
            results.clear();
        }

        /**
         * If the {@link RecyclerView.Adapter} isn't null, notify the observers.
         */
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (getView() != null)
            updateEmptyView(getView());
        } else {
            View view = getView();

            if (view == null) {
                return;
            }

            // The adapter is created once, on the first update that has a view. Later updates only
            // notify it. If getView() is null, nothing is created and the next update tries again.
            switch (resultsType) {
                /**
                 * Create the adapter that matches the results type.
                 */
                case 0:
                case 4:
                case 3:
                    if (plazas != null) {
                        adapter = new ServiceAreaAdapter(Glide.with(this), plazas, this);
                        recyclerView.setAdapter(adapter);
                        updateEmptyView(view);
                    }

                    break;
                case 5:
                    if (parkAndRides != null) {
                        adapter = new CommuterLotAdapter(getContext(), parkAndRides);
                        recyclerView.setAdapter(adapter);
                        updateEmptyView(view);
                    }

                    break;
                case 1:
                    if (farmMarkets != null) {
                        adapter = new FarmMarketAdapter(getContext(),
                                farmMarkets,
                                this);
                        recyclerView.setAdapter(adapter);
                        updateEmptyView(view);
                    }

                    break;
                case 6:
                    if (restAreas != null) {
                        adapter = new WelcomeCenterAdapter(getContext(), restAreas);
                        recyclerView.setAdapter(adapter);
                        updateEmptyView(view);
                    }

                    break;
            }
        }
    }

    /**
     * Checks the GPS setting and the location permission, then starts location updates.
     */
    public void checkLocationPermission() {
        /**
         * Editor for updating the CheckGPS setting.
         */
        SharedPreferences.Editor editor;

        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        }
        boolean checkGpsEnabled = preferences.getBoolean(
                "CheckGPS", true);
        LocationManager manager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
        boolean serviceEnabled = manager.isProviderEnabled(
				LocationManager.GPS_PROVIDER);

        // Location is only pursued while the first fix is still pending or while the GPS provider
        // is on. Otherwise the empty view is shown straight away.
        if (firstLocationPending || serviceEnabled) {

            /**
             * Show a dialog advising the user that location is disabled
             * and ask if they want to enable it.
             */
            if (!gpsDialogShowing && checkGpsEnabled && !serviceEnabled) {

                // gpsDialogShowing keeps repeated calls from stacking dialogs. The dialog only
                // appears while GPS is off and the user has not opted out through the "CheckGPS"
                // preference, which defaults to true.
                gpsDialogShowing = true;

                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                View rootView = layoutInflater.inflate(
                        gov.ny.thruway.nysta.R.layout.dialog_no_gps,
                        null);
                final AppCompatCheckBox checkBox = rootView.findViewById(gov.ny.thruway.nysta.R.id.never_ask_again);
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

                alert.setView(rootView)
                        .setPositiveButton(gov.ny.thruway.nysta.R.string.go_to_settings_yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.dismiss();

                                        /**
                                         * Calls the OS settings menu.
                                         */
                                        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                                        startActivity(settingsIntent);
                                    }
                                }
                        )
                        .setNegativeButton(gov.ny.thruway.nysta.R.string.button_dismiss,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        SharedPreferences.Editor editor;
                                        if (checkBox.isChecked()) {
                                            editor = preferences.edit();
                                            editor.putBoolean("CheckGPS",
                                                    false);
                                            editor.apply();
                                        } else {
                                            editor = preferences.edit();
                                            editor.putBoolean("CheckGPS",
                                                    true);
                                            editor.apply();
                                        }

                                        /**
                                         * Show the empty results.
                                         */
                                        showEmptyResults();

                                        /**
                                         * Also dismiss the dialog.
                                         */
                                        dialog.dismiss();

                                        /**
                                         * Reset the boolean value.
                                         */
                                        gpsDialogShowing = false;
                                    }
                                }
                        );
                alert.setOnDismissListener(dialog -> gpsDialogShowing = false);
                alert.show();
            } else if (serviceEnabled) {

                /**
                 * The GPS provider is enabled; make sure we have the needed permission.
                 */
                if (firstLocationPending || ContextCompat.checkSelfPermission(getContext(),
																	 Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // With GPS on again, "CheckGPS" is set back to true so the dialog can be
                    // offered the next time GPS is switched off.
                    if (!checkGpsEnabled) {
                        editor = preferences.edit();
                        editor.putBoolean("CheckGPS", true);
                        editor.apply();
                    }

                    Permiso.IOnPermissionResult permissionListener = new Permiso.IOnPermissionResult() {
                        @Override
                        public void onRationaleRequested(Permiso.IOnRationaleProvided request,
                                String... permissions) {
                            /**
                             * Show the rationale before requesting the permission.
                             */
                            Permiso.getInstance().showRationaleInDialog(null,
                                    getResources().getString(gov.ny.thruway.nysta.R.string.permission_location_rationale),
                                    getResources().getString(gov.ny.thruway.nysta.R.string.button_ok),
                                    request);
                        }

                        /**
                         * Result of the permission request.
                         */
                        @Override
                        public void onPermissionResult(Permiso.ResultSet result) {
                            if (result.areAllPermissionsGranted()) {
                                hasLocationPermission = true;
                                // The same wrapper instance is used here, in onRefresh and in
                                // removeLocationUpdates.
                                locationClient.requestLocationUpdates(
										locationRequest, locationCallbackWrapper, null);
                            } else {
                                showEmptyResults();
                            }
                        }
                    };
                    // The permission request reports through permissionListener. Updates only
                    // start when its onPermissionResult receives a result whose
                    // areAllPermissionsGranted() is true; otherwise the empty view is shown.
                    Permiso.getInstance().requestPermissions(permissionListener,
							Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    showEmptyResults();
                }
            } else {
                showEmptyResults();
            }
        } else {
            showEmptyResults();
        }
    }

    /**
     * Method for stopping location updates of the {@link FusedLocationProviderClient} client once
     * its callback exists.
     */
    public void removeLocationUpdates() {

        /**
         * Stop the location updates.
         */
        if (locationCallbackWrapper != null) {
            locationClient.removeLocationUpdates(locationCallbackWrapper);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
									ViewGroup container, Bundle savedInstanceState) {

        /**
         * Inflate the layout, and set the Views and listeners.
         */
        View view = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_services_results,
                container, false);

        progressBar = view.findViewById(gov.ny.thruway.nysta.R.id.progress_bar);
        recyclerView = view.findViewById(gov.ny.thruway.nysta.R.id.recycler_view);

        recyclerView.setHasFixedSize(true);

        /**
         * Configure the {@link RecyclerView} and {@link LinearLayoutManager} and their properties.
         */
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        Button button = view.findViewById(gov.ny.thruway.nysta.R.id.settings_button);

        /**
         * Listener for the settings button.
         */
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationManager manager;
                boolean serviceEnabled;

                manager = (LocationManager)
                        getActivity().getSystemService(Context.LOCATION_SERVICE);
                serviceEnabled =
						manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                /**
                 * This if-then block determines if the location provider is enabled.
                 */
                if (!serviceEnabled) {

                    /**
                     * Calls the OS settings menu.
                     */
                    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                    // With GPS off, the button opens the system location settings. Permission is
                    // not checked in this case.
                    startActivity(settingsIntent);
                } else {
                    /**
                     * While the first location is pending, check the permission through the
                     * fragment manager first.
                     */
                    if ((firstLocationPending && (getHost() != null &&
                            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)))) {
                        // The check only runs while the API client reports isConnected(). Otherwise
                        // the click has no effect.
                        if (googleApiClient.isConnected()) {
                            checkLocationPermission();
                        }
                    } else {
                        // PERMISSION_GRANTED and PERMISSION_DENIED are the only results, so one of
                        // these branches always runs. A denial opens this app's details page in
                        // system settings, built from "package:" plus the package name.
                        if (ContextCompat.checkSelfPermission(getContext(),
										Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            if (googleApiClient.isConnected()) {
                                checkLocationPermission();
                            }
                        } else if (ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {

                            /**
                             * If the permission is denied, open the app's settings so the user
                             * can grant it.
                             */
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.parse("package:" + getActivity().getPackageName())));
                        }
                    }
                }
            }
        });
        /**
         * Set up the {@link SwipeRefreshLayout}.
         */
        swipeRefreshLayout = view.findViewById(gov.ny.thruway.nysta.R.id.swipe_to_refresh);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        /**
                         * Get a fresh Location. Only get a new location when pulled to refresh.
                         */
                        if (googleApiClient.isConnected()) {
                            // A refresh only restarts updates when the client reports isConnected() and
                            // permission is already granted. Even then, a new search only runs if
                            // a delivered location is more than a mile from searchLocation.
                            if (ContextCompat.checkSelfPermission(getContext(),
											Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                hasLocationPermission = true;
                                locationClient.requestLocationUpdates(
										locationRequest, locationCallbackWrapper, null);
                            }
                        }
                    }
                }
        );
        return view;
    }

    /**
     * Check the location settings when connected, otherwise connect the API client.
     */
    @Override
    public void onResume() {
        super.onResume();

        // When the client is already connected, the check runs now. Otherwise connect is called,
        // and onConnected(Bundle) also runs the check.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            checkLocationPermission();
        } else if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Stops location updates when the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        removeLocationUpdates();
    }

    /**
     * Stops location updates and disconnects the {@link GoogleApiClient} API Client.
     */
    @Override
    public void onDestroy() {
        // Updates are removed before the client is disconnected. removeLocationUpdates only
        // acts once locationCallbackWrapper exists.
        removeLocationUpdates();
        googleApiClient.unregisterConnectionCallbacks(this);
        googleApiClient.unregisterConnectionFailedListener(this);
        googleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Implementation of {@link GoogleApiClient.OnConnectionFailedListener} and
     * {@link
     * GoogleApiClient.ConnectionCallbacks}.
     *
     */
    @Override
    public void onConnected(Bundle bundle) {
        // This method shows the GPS dialog, requests the permission or shows the empty view.
        checkLocationPermission();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        removeLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult
												  connectionResult) {
        // A failed connection leaves only the empty view.
        showEmptyResults();
    }

    @Override
    public void onStart() {
        /**
         * Connect the {@link GoogleApiClient} API client.
         */
        googleApiClient.connect();

        /**
         * Get the HTTP request queue.
         */
        requestQueue = VolleyManager.getInstance(getContext()).getRequestQueue();
        // The client is connected and the queue obtained before super.onStart runs.
        super.onStart();
    }

    /**
     * Disconnect the API client and cancel all pending requests.
     */
    @Override
    public void onStop() {
        googleApiClient.disconnect();
        // The tag must match the one set on serviceRequest in requestServices, or in-flight
        // service requests are not cancelled.
        requestQueue.cancelAll("service_results_tag");

        super.onStop();
    }

    /**
     * Listener for passing plaza selection back to host activity.
     */
    public interface OnPlazaSelectedListener {

        void onPlazaSelected(String areaId);
    }
}

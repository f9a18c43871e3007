/*
 * Shows one kind of roadside-service result in a RecyclerView, picked by the ResultsType argument:
 * plazas found by a service-name search (0), farm markets (1), plazas that have a given other
 * service (2 and 3), commuter lots (5) or welcome-center rest areas (6). onCreate reads the
 * arguments, and onCreateView builds the list and the progress bar. onResume reloads the chosen
 * list from RoadDatabase on every resume, then binds the matching adapter and shows or hides the
 * empty view. Plaza taps and a farm market's link both pass through onItemClick to the host
 * activity's OnPlazaSelectedListener, which onAttach takes from the activity.
 */
package app.search;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Both adapter callbacks end in the single listener set in onAttach, so the fragment must be
 * attached to an activity that implements OnPlazaSelectedListener before any row is tapped.
 */
public class PlazaResultsFragment extends Fragment implements ServiceAreaAdapter.ItemClickListener, FarmMarketAdapter.LinkListener {

    /**
     * Set in onCreateView and set to null again in onDestroyView, so it can be used only between
     * those two calls.
     */
    public RecyclerView recyclerView;
    /**
     * Each resume replaces it with a new adapter for the current serviceType. The raw type lets it
     * hold any of the four adapter classes used below.
     */
    public RecyclerView.Adapter adapter;
    public ProgressBar progressBar;

    /**
     * Each list is filled only by its own serviceType branch in onResume. The other lists keep
     * what they held before, which is an empty list at first.
     */
    public List<ServicePlaza> plazas = new ArrayList<>();
    public List<RestAreaEntity> restAreas = new ArrayList<>();
    public List<FarmMarketEntity> farmMarkets = new ArrayList<>();
    public List<CommuterLotEntity> commuterLots = new ArrayList<>();
    public List<Entity> allServices = new ArrayList<>();

    /**
     * Starts as the general empty-results text from onCreate. Only the farm-market branch of
     * onResume overwrites it, and only when that list is empty.
     */
    public String emptyMessage;

    // decides the type of results to show;
    // 0 = plazas offering services whose name or synonyms match searchString, anywhere.
    public int serviceType = 0;

    // search string
    public String searchString = "";

    /**
     * Assigned in onAttach only when the context is an Activity. onItemClick calls it without a
     * null check.
     */
    public OnPlazaSelectedListener listener;

    /**
     * This interface is to be implemented by the container activity. It allows the fragment to
     * respond to selection on the RecyclerView.
     */
    public interface OnPlazaSelectedListener {
        /**
         * Receives the PLAZA_ID of a tapped plaza, or the TPID of a farm market whose link was
         * tapped.
         */
        void onPlazaSelected(String plazaID);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                // The cast fails at attach time, not at the first tap, and the rethrown exception
                // names the activity.
                listener = (PlazaResultsFragment.OnPlazaSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnPlazaSelectedListener");
            }
        }
    }

    @Override
    public void onItemClick(String plazaId) {
        // ServiceAreaAdapter supplies the row's plaza ID, and it is passed to the host unchanged
        // with no lookup here.
        listener.onPlazaSelected(plazaId);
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
     * Reads ResultsType and SearchString once. With no arguments, the fragment stays on type 0
     * with an empty search, which takes the whole plaza list from getPlazas().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null) {
            serviceType = args.getInt("ResultsType", 0);
            searchString = args.getString("SearchString", "");
        }

        // Loaded here as the default text for the empty view.
        emptyMessage = getString(gov.ny.thruway.nysta.R.string.empty_results);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_services_results, container, false);

        progressBar = (ProgressBar) v.findViewById(gov.ny.thruway.nysta.R.id.progress_bar);

        recyclerView = (RecyclerView) v.findViewById(gov.ny.thruway.nysta.R.id.recycler_view);
        // Tells RecyclerView that changes to its items do not change its own size, so it need not
        // lay itself out again for each change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        // Disable the swipe-to-refresh component
        v.findViewById(gov.ny.thruway.nysta.R.id.swipe_to_refresh).setEnabled(false);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the adapter before dropping the reference detaches the adapter, which the
        // adapter field still holds, from the destroyed layout. onCreateView sets recyclerView
        // again if a new view is built.
        recyclerView.setAdapter(null);
        recyclerView = null;
    }

    /**
     * The whole load runs synchronously inside this call. The progress bar shown at the start is
     * therefore hidden again before onResume returns, and progressBar must already exist from
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // reload data on every resume
        allServices = null;
        // One shared RoadDatabase instance serves every branch, and each branch fills just one
        // list field.
        RoadDatabase database = RoadDatabase.getInstance(getContext());

        // Prepare services data
        switch (serviceType) {
            // plaza search
            case 0:
                // An empty search skips the LIKE query and takes the plaza list from getPlazas().
                if (searchString.equals("")) {
                    plazas = database.getPlazas();
                } else {
                    ArrayList<ServicePlaza> results = new ArrayList<>();
                    // There are six copies of the same pattern, one for each ? in the query: NAME
                    // and SYNONYMS for each of RESTAURANTS, FUEL and OTHER_SERVICES. The % on both
                    // sides matches the text anywhere, so 'cof' becomes '%cof%' and, once both
                    // sides are upper-cased, matches a name 'Coffee'. A % or _ typed by the user
                    // also acts as a LIKE wildcard.
                    String[] selectionArgs = {"%" + searchString + "%", "%" + searchString + "%",
                            "%" + searchString + "%", "%" + searchString + "%",
                            "%" + searchString + "%", "%" + searchString + "%"};
                    SQLiteDatabase readableDatabase = database.getReadableDatabase();
                    Cursor cursor = null;
                    try {
                        // EXISTS over the UNION returns each plaza once, even when several of its
                        // services match. Only PLAZAS columns come back, so the services are
                        // fetched per plaza in the loop.
                        cursor = readableDatabase.rawQuery("SELECT * FROM PLAZAS WHERE EXISTS (SELECT 1 FROM RESTAURANTS JOIN SERVICES ON RESTAURANTS.SERVICE_ID=SERVICES.SERVICE_ID WHERE (UPPER(SERVICES.NAME) LIKE UPPER(?) OR UPPER(SERVICES.SYNONYMS) LIKE UPPER(?)) AND RESTAURANTS.TPID=PLAZAS.PLAZA_ID UNION SELECT 1 FROM FUEL JOIN SERVICES ON FUEL.SERVICE_ID=SERVICES.SERVICE_ID WHERE (UPPER(SERVICES.NAME) LIKE UPPER(?) OR UPPER(SERVICES.SYNONYMS) LIKE UPPER(?)) AND FUEL.TPID=PLAZAS.PLAZA_ID UNION SELECT 1 FROM OTHER_SERVICES JOIN SERVICES ON OTHER_SERVICES.SERVICE_ID=SERVICES.SERVICE_ID WHERE (UPPER(SERVICES.NAME) LIKE UPPER(?) OR UPPER(SERVICES.SYNONYMS) LIKE UPPER(?)) AND OTHER_SERVICES.TPID=PLAZAS.PLAZA_ID);",
                                selectionArgs);
                        while (cursor.moveToNext()) {
                            // If a column is missing from the result, getColumnIndex returns -1
                            // and the read throws. The catch below logs it, and the plazas read
                            // before that row are kept.
                            String plazaId = cursor.getString(cursor.getColumnIndex("PLAZA_ID"));
                            String title = cursor.getString(cursor.getColumnIndex("TITLE"));
                            String route = cursor.getString(cursor.getColumnIndex("ROUTE"));
                            String direction = cursor.getString(cursor.getColumnIndex("DIRECTION"));
                            String location = cursor.getString(cursor.getColumnIndex("LOCATION"));
                            String imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
                            double milepost = cursor.getDouble(cursor.getColumnIndex("MILEPOST"));
                            double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                            double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                            ServicePlaza plaza = new ServicePlaza(plazaId, title, route, direction, location,
                                    milepost, latitude, longitude);
                            // Each matching plaza costs three further database lookups, one per
                            // service table, keyed by its PLAZA_ID.
                            plaza.setRestaurants(database.getRestaurantsForPlaza(plazaId));
                            plaza.setFuel(database.getFuelStopsForPlaza(plazaId));
                            plaza.setOtherServices(database.getOtherServicesForPlaza(plazaId));
                            // A null IMAGE_URL leaves the plaza's image URL as the constructor set
                            // it.
                            if (imageUrl != null) {
                                plaza.setImageUrl(imageUrl);
                            }
                            results.add(plaza);
                        }
                    } catch (Exception e) {
                        // A failure is only logged. plazas still receives the rows collected
                        // before it, which may be none.
                        ErrorLogger.getInstance().logException(e);
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    // plazas is replaced by a fresh list on each resume, never appended to, so a
                    // repeated resume does not duplicate rows.
                    plazas = results;
                }
                break;
            // Farm markets are read from FARM_MARKETS with no filter. TPID is kept so the market's
            // link can open that service area through onLinkClick.
            case 1: {
                ArrayList<FarmMarketEntity> markets = new ArrayList<>();
                SQLiteDatabase readableDatabase = database.getReadableDatabase();
                Cursor cursor = null;
                try {
                    cursor = readableDatabase.rawQuery("SELECT * FROM FARM_MARKETS;", null);
                    while (cursor.moveToNext()) {
                        String farmMarketId = cursor.getString(cursor.getColumnIndex("FARM_MARKET_ID"));
                        String tpid = cursor.getString(cursor.getColumnIndex("TPID"));
                        String tpName = cursor.getString(cursor.getColumnIndex("TP_NAME"));
                        String type = cursor.getString(cursor.getColumnIndex("TYPE"));
                        String farm = cursor.getString(cursor.getColumnIndex("FARM"));
                        String hours = cursor.getString(cursor.getColumnIndex("HOURS"));
                        String products = cursor.getString(cursor.getColumnIndex("PRODUCTS"));
                        String routeId = cursor.getString(cursor.getColumnIndex("ROUTE_ID"));
                        String route = cursor.getString(cursor.getColumnIndex("ROUTE"));
                        String direction = cursor.getString(cursor.getColumnIndex("DIRECTION"));
                        double milepost = cursor.getDouble(cursor.getColumnIndex("MILEPOST"));
                        double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                        double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                        markets.add(new FarmMarketEntity(farmMarketId, tpid, tpName, type, farm, hours,
                                products, routeId, route, direction, milepost, latitude, longitude));
                    }
                } catch (Exception e) {
                    ErrorLogger.getInstance().logException(e);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                farmMarkets = markets;
                break;
            }
            case 2:
                // Lists plazas that have an OTHER_SERVICES row with SERVICE_ID 'eotg'. The query
                // text is fixed, so nothing is bound.
                plazas = database.queryPlazas("SELECT * FROM PLAZAS WHERE EXISTS (SELECT * FROM OTHER_SERVICES WHERE OTHER_SERVICES.TPID=PLAZAS.PLAZA_ID AND OTHER_SERVICES.SERVICE_ID='eotg');");
                break;
            case 3:
                // Same query as case 2, but with SERVICE_ID 'tourisminfo'.
                plazas = database.queryPlazas("SELECT * FROM PLAZAS WHERE EXISTS (SELECT * FROM OTHER_SERVICES WHERE OTHER_SERVICES.TPID=PLAZAS.PLAZA_ID AND OTHER_SERVICES.SERVICE_ID='tourisminfo');");
                break;
            case 5:
                commuterLots = database.getCommuterLots();
                break;
            case 6: {
                ArrayList<RestAreaEntity> welcomeCenters = new ArrayList<>();
                SQLiteDatabase readableDatabase = database.getReadableDatabase();
                Cursor cursor = null;
                try {
                    // Only REST_AREAS rows of TYPE 'wc' are kept. They go into restAreas, which
                    // case 6 later binds to WelcomeCenterAdapter.
                    cursor = readableDatabase.rawQuery("SELECT * FROM REST_AREAS WHERE TYPE = 'wc';", null);
                    while (cursor.moveToNext()) {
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
                        welcomeCenters.add(new RestAreaEntity(restAreaId, title, type, additional,
                                route, direction, location, milepost, latitude, longitude));
                    }
                } catch (Exception e) {
                    ErrorLogger.getInstance().logException(e);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                restAreas = welcomeCenters;
                break;
            }
        }

        // Hidden once loading ends, whichever branch ran or failed.
        progressBar.setVisibility(View.GONE);

        // split allServices list into lists of respective classes
        if (allServices != null) {
            plazas.clear();
            commuterLots.clear();
            farmMarkets.clear();
            restAreas.clear();
            // Each entry goes to the first list whose class it matches at runtime. An entry of any
            // other Entity subtype is dropped.
            for (Entity entry : allServices) {

                // populate plazas list
                if (entry instanceof ServicePlaza) {
                    plazas.add((ServicePlaza) entry);

                    // populate other services list
                } else if (entry instanceof CommuterLotEntity) {
                    commuterLots.add((CommuterLotEntity) entry);

                    // populate farm market list
                } else if (entry instanceof FarmMarketEntity) {
                    farmMarkets.add((FarmMarketEntity) entry);

                    // populate rest areas list
                } else if (entry instanceof RestAreaEntity) {
                    restAreas.add((RestAreaEntity) entry);
                }
            }
            allServices.clear();
        }


        // Results are bound only while getView() returns a view. The lists loaded above stay in their fields
        // either way.
        View v = getView();
        if (v != null) {
            switch (serviceType) {
                case 0:
                // Types 0, 2 and 3 share the plaza adapter. The search-text line in the empty view
                // appears only when searchString is not empty.
                case 2:
                case 3:
                    if (plazas != null) {
                        // Glide.with(this) ties image loading to this fragment's lifecycle.
                        // Passing this as the ItemClickListener sends row taps to onItemClick.
                        adapter = new ServiceAreaAdapter(Glide.with(this), plazas, this);
                        recyclerView.setAdapter(adapter);

                        try {
                            // An empty list shows the shared empty_view, and a non-empty list
                            // hides it. It must be hidden explicitly because an earlier resume may
                            // have left it visible.
                            if (adapter.getItemCount() == 0) {
                                View emptyView = v.findViewById(gov.ny.thruway.nysta.R.id.empty_view);
                                emptyView.setVisibility(View.VISIBLE);
                                if (searchString.equals("")) {
                                    emptyView.findViewById(gov.ny.thruway.nysta.R.id.search_string_text).setVisibility(View.GONE);
                                } else {
                                    // The search text is passed as the format argument of the
                                    // search_string_quote resource, and the result is shown in the
                                    // empty view.
                                    String searchStringQuoted = getResources().getString(gov.ny.thruway.nysta.R.string.search_string_quote, searchString);
                                    TextView searchStringView = (TextView) emptyView.findViewById(gov.ny.thruway.nysta.R.id.search_string_text);
                                    searchStringView.setText(searchStringQuoted);
                                }
                            } else {
                                v.findViewById(gov.ny.thruway.nysta.R.id.empty_view).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            ErrorLogger.getInstance().logException(e);
                        }
                    }
                    break;
                case 1:
                    if (farmMarkets != null) {
                        // Passing this as the LinkListener sends a market's link tap to
                        // onLinkClick, which opens the market's service area.
                        adapter = new FarmMarketAdapter(getContext(), farmMarkets, this);
                        recyclerView.setAdapter(adapter);

                        try {
                            if (adapter.getItemCount() == 0) {
                                View emptyView = v.findViewById(gov.ny.thruway.nysta.R.id.empty_view);
                                emptyView.setVisibility(View.VISIBLE);
                                // No search applies to this type, so the search-text line is
                                // always hidden.
                                emptyView.findViewById(gov.ny.thruway.nysta.R.id.search_string_text).setVisibility(View.GONE);

                                // get empty message saved in shared preferences
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                                // A saved farmMarketMessage preference, when present, takes the
                                // place of the packaged farm_markets_empty text. The result also
                                // overwrites emptyMessage.
                                emptyMessage = prefs.getString("farmMarketMessage", getString(gov.ny.thruway.nysta.R.string.farm_markets_empty));

                                TextView emptyText = emptyView.findViewById(gov.ny.thruway.nysta.R.id.empty_text);
                                emptyText.setText(emptyMessage);
                            } else {
                                v.findViewById(gov.ny.thruway.nysta.R.id.empty_view).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            ErrorLogger.getInstance().logException(e);
                        }
                    }
                    break;
                case 5:
                    if (commuterLots != null) {
                        // Commuter lots, and welcome centers below, are given no listener from
                        // this fragment, so their rows send nothing to the host activity.
                        adapter = new CommuterLotAdapter(getContext(), commuterLots);
                        recyclerView.setAdapter(adapter);

                        try {
                            if (adapter.getItemCount() == 0) {
                                View emptyView = v.findViewById(gov.ny.thruway.nysta.R.id.empty_view);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.findViewById(gov.ny.thruway.nysta.R.id.search_string_text).setVisibility(View.GONE);
                            } else {
                                v.findViewById(gov.ny.thruway.nysta.R.id.empty_view).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            ErrorLogger.getInstance().logException(e);
                        }
                    }
                    break;
                case 6:
                    if (restAreas != null) {
                        adapter = new WelcomeCenterAdapter(getContext(), restAreas);
                        recyclerView.setAdapter(adapter);

                        try {
                            if (adapter.getItemCount() == 0) {
                                View emptyView = v.findViewById(gov.ny.thruway.nysta.R.id.empty_view);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.findViewById(gov.ny.thruway.nysta.R.id.search_string_text).setVisibility(View.GONE);
                            } else {
                                v.findViewById(gov.ny.thruway.nysta.R.id.empty_view).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            ErrorLogger.getInstance().logException(e);
                        }
                    }
                    break;
            }
        }
    }
}

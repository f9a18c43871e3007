/*
 * Shows a list of service categories and a toolbar search box whose suggestions come from the road
 * database. Category taps and chosen searches go to the host activity through
 * OptionSelectedListener, which onAttach takes from the activity. onCreateOptionsMenu builds the
 * search view and its suggestion adapter, and runQuery supplies the adapter's cursor as the text
 * changes. submitSearch logs a chosen term, records it as a recent search, collapses the box and
 * calls onSearch. Whether the box was open, and its text, are kept through onPause,
 * onSaveInstanceState and onActivityCreated, and onPrepareOptionsMenu uses them to reopen the
 * search.
 */
package app.search;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import gov.ny.thruway.nysta.R;

import app.camera.ui.AsciiInputFilter;
import app.adapters.SearchSuggestionAdapter;
import app.roads.data.RoadDatabase;
import app.util.ErrorLogger;

import java.nio.charset.Charset;

public class ServicesSearchFragment extends Fragment
                                    implements SearchView.OnSuggestionListener, FilterQueryProvider {
    /**
     * Search type sent with every onSearch call made by submitSearch.
     */
    public static final int NONE = 0;

    /**
     * These three are assigned only in onCreateOptionsMenu and stay null before the menu is built;
     * onPause, onStop and submitSearch check for null, but onPrepareOptionsMenu does not.
     */
    public MenuItem searchMenuItem = null;
    public SearchView searchView = null;
    public CursorAdapter suggestionsAdapter;

    public LinearLayout listContainer = null;
    public Toolbar toolbar;

    /**
     * Search state that outlives the view: written by onPause and the collapse listener, saved in
     * onSaveInstanceState, read back in onActivityCreated, applied in onPrepareOptionsMenu, and
     * reset by submitSearch.
     */
    public boolean searchViewExpanded = false;
    public String query = "";

    /**
     * Set in onAttach from the host activity; the category buttons and submitSearch call it
     * without a null check.
     */
    public OptionSelectedListener optionListener;

    /**
     * onCategorySelected receives the fixed number wired to each category button in onCreateView,
     * from 1 to 8.
     */
    public interface OptionSelectedListener {
        public void onSearch(int searchType, String searchParam);
        public void onCategorySelected(int categoryId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the menu callbacks never run, so the search view, its adapter and the
        // restore in onPrepareOptionsMenu would never happen.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_services_search, container,false);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        listContainer = (LinearLayout)rootView.findViewById(R.id.list_container);

        // Each category view is given a fixed id, 1 for all service areas up to 8 for welcome
        // centers; the one variable is reused for every view.
        TextView button = (TextView)rootView.findViewById(R.id.search_all_service_areas);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionListener.onCategorySelected(1);
            }
        });
        button = (TextView)rootView.findViewById(R.id.search_restaurants);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionListener.onCategorySelected(2);
            }
        });
        button = (TextView)rootView.findViewById(R.id.search_gas_stations);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionListener.onCategorySelected(3);
            }
        });
        button = (TextView)rootView.findViewById(R.id.search_taste_ny);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionListener.onCategorySelected(4);
            }
        });
        button = (TextView)rootView.findViewById(R.id.search_ezpass);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionListener.onCategorySelected(5);
            }
        });
        button = (TextView)rootView.findViewById(R.id.search_commuter_lots);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionListener.onCategorySelected(6);
            }
        });
        button = (TextView)rootView.findViewById(R.id.search_tourism_info);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionListener.onCategorySelected(7);
            }
        });
        button = (TextView)rootView.findViewById(R.id.search_welcome_centers);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                optionListener.onCategorySelected(8);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is cast; any other context leaves optionListener null, and a
        // failed cast is rethrown naming the activity.
        if (context instanceof Activity){
            Activity activity = (Activity)context;
            try {
                optionListener = (OptionSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnOptionSelectedListener");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Makes the fragment's own toolbar the action bar; its up arrow finishes the activity.
        if (toolbar != null && getActivity() != null) {
            final AppCompatActivity appCompatActivity =
                    (AppCompatActivity) getActivity();

            appCompatActivity.setSupportActionBar(toolbar);
            ActionBar actionBar =
                    ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appCompatActivity.finish();
                }
            });
        }

        // The saved query is used only when present, so otherwise query keeps its starting value
        // of "".
        if (savedInstanceState != null) {
            searchViewExpanded = savedInstanceState.getBoolean("searchViewExpanded");
            if (savedInstanceState.getCharSequence("query") != null) {
                query = savedInstanceState.getCharSequence("query").toString();
            }
        }
    }

    @Override
    public void onStop() {
        // hideKeyboard does nothing when searchView is still null.
        hideKeyboard(searchView);
        super.onStop();
    }

    @Override
    public void onPause() {
        // The open state and text are captured here because the view may be gone by the time state
        // is saved or the menu is prepared again.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            if (searchView != null) {
                query = searchView.getQuery().toString();
            }
            searchViewExpanded = true;
        } else {
            searchViewExpanded = false;
        }
        super.onPause();
    }

    /**
     * This uses searchMenuItem, searchView and suggestionsAdapter, which are only assigned in
     * onCreateOptionsMenu.
     * It reopens a search that was saved as open and reruns runQuery, so the suggestions match the
     * restored text.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (query != null && searchViewExpanded) {
            searchMenuItem.expandActionView();
            // Passing false fills in the text without submitting it.
            searchView.setQuery(query, false);
            suggestionsAdapter.changeCursor(runQuery(query));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Both keys are written together under one condition and are the same keys
        // onActivityCreated reads.
        if (query != null) {
            savedInstanceState.putBoolean("searchViewExpanded", searchViewExpanded);
            savedInstanceState.putCharSequence("query", query);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.service_search_actions, menu);

        searchMenuItem = menu.findItem(R.id.action_search);

        //Make the search icon white
        Drawable icon = DrawableCompat.wrap(searchMenuItem.getIcon());
        // SRC_IN keeps the icon's shape and replaces its colour with the tint.
        icon.setTint(Color.WHITE);
        icon.setTintMode(PorterDuff.Mode.SRC_IN);


        searchView = (SearchView) searchMenuItem.getActionView();
        int imeOptions = searchView.getImeOptions();
        // OR-ing keeps the existing IME options; the flag stops the keyboard from opening a
        // full-screen editor, so the suggestion list stays in view.
        searchView.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // The text field inside the SearchView; the null check covers a lookup that finds nothing.
        AutoCompleteTextView search_text = (AutoCompleteTextView)
                searchView.findViewById(R.id.search_src_text);

        if (search_text != null) {
            // Typed text passes through AsciiInputFilter, built with a US-ASCII encoder.
            search_text.setFilters(new InputFilter[] {
                    new AsciiInputFilter(Charset.forName("US-ASCII").newEncoder())});
            search_text.setThreshold(0);    //Immediately show all options when empty
        }

        //Hide the category list while the search view is expanded
        MenuItem.OnActionExpandListener expandListener = new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // On expand, the previous text is restored, the categories are hidden and the
                // toolbar turns white; returning true lets the expansion go ahead.
                searchView.onActionViewExpanded();
                if(query != null){
                    searchView.setQuery(query,false);
                }
                if (listContainer != null) {
                    listContainer.setVisibility(View.GONE);
                }
                if (toolbar != null) {
                    toolbar.setBackgroundColor(ContextCompat.getColor(toolbar.getContext(), R.color.white));
                }

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // On collapse, the current text is kept in query for the next expansion, the
                // categories return, and the toolbar gets the theme's colorPrimary.
                if (item.isActionViewExpanded()) {
                    if (searchView != null) {
                        query = searchView.getQuery().toString();
                    }
                    if (listContainer != null) {
                        listContainer.setVisibility(View.VISIBLE);
                    }
                    if (toolbar != null) {
                        // A default of 0 gives a transparent colour if colorPrimary is missing;
                        // recycle must come after getColor.
                        TypedArray a = toolbar.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
                        int primaryColor = a.getColor(0, 0);
                        a.recycle();
                        toolbar.setBackgroundColor(primaryColor);
                    }
                }

                return true;
            }
        };

        searchMenuItem.setOnActionExpandListener(expandListener);

        //Suggestions are matched to the text in runQuery
        SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves SearchView's own filtering in place, which reaches
                // runQuery through the adapter.
                return false;
            }

            // Returning true marks a keyboard submit as handled without calling submitSearch, so
            // searches are only submitted by choosing a suggestion. The parameter hides the query
            // field.
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        };

        // First cursor lists every service; if rawQuery throws, the error is logged and the
        // adapter starts with a null cursor.
        SQLiteDatabase servicesDB = RoadDatabase.getInstance(getContext()).getReadableDatabase();

        String sCommand = "SELECT SERVICE_ID AS _id, NAME, TYPE FROM SERVICES;";
        Cursor search_cursor = null;

        try {
            search_cursor = servicesDB.rawQuery(sCommand, null);
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }

        CursorAdapter search_adapter = new SearchSuggestionAdapter(getContext(), search_cursor, 0);

        this.suggestionsAdapter = search_adapter;
        // Adapter filtering is routed to runQuery in this class.
        search_adapter.setFilterQueryProvider(this);
        searchView.setSuggestionsAdapter(suggestionsAdapter);
        // Picking a suggestion goes to onSuggestionSelect or onSuggestionClick.
        searchView.setOnSuggestionListener(this);

        searchView.setOnQueryTextListener(listener);
    }

    /**
     * Keeps only ASCII letters and digits from the text, then picks a query. For example, "I-87
     * Exit 24" becomes "I87Exit24" and is searched as "%I87Exit24%". Returns null if the query
     * throws.
     */
    public Cursor runQuery(final CharSequence constraint) {
        SQLiteOpenHelper openHelper = RoadDatabase.getInstance(getContext());
        Cursor cursor = null;

        String filter = String.valueOf(constraint);
        filter = filter.replaceAll("[^A-Za-z0-9]", "");

        // Text with no letters or digits, such as "" or " - ", shows the five newest recent
        // searches. SEARCH_STRING serves as both _id and NAME, and TYPE and IMAGE_URL are filled
        // in, so the columns match the service query and the same adapter can show either.
        if (filter.equals("")) {
            String sCommand = "SELECT SEARCH_STRING AS _id, SEARCH_STRING AS NAME, 'recent' AS TYPE, null AS IMAGE_URL FROM RECENT_SEARCHES ORDER BY SEARCH_TIMESTAMP DESC LIMIT 5;";
            SQLiteDatabase database = openHelper.getReadableDatabase();
            try {
                cursor = database.rawQuery(sCommand, null);
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            }
        } else {
            String sCommand;
            // The bound ? parameter holds only letters and digits, so typed text adds no LIKE
            // wildcards; results are sorted by TYPE, then NAME.
            sCommand = "SELECT SERVICE_ID AS _id, NAME, TYPE, IMAGE_URL FROM SERVICES WHERE SYNONYMS LIKE ? ORDER BY TYPE,NAME;";

            String arg = "%" + filter + "%";

            SQLiteDatabase database = openHelper.getReadableDatabase();

            try {
                cursor = database.rawQuery(sCommand, new String[]{arg});
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            }
        }

        return cursor;
    }

    public boolean onSuggestionSelect(int position) {
        // Column 1 is NAME in both runQuery queries, so a recent search is submitted again as its
        // text and a service is submitted by its name. Returning false marks the event as not
        // consumed.
        suggestionsAdapter.getCursor().moveToPosition(position);
        String searchTerm = suggestionsAdapter.getCursor().getString(1);

        submitSearch(searchTerm);

        return false;
    }

    public boolean onSuggestionClick(int position) {
        // Same as onSuggestionSelect: moves to the row and submits its NAME column.
        suggestionsAdapter.getCursor().moveToPosition(position);

        String searchTerm = suggestionsAdapter.getCursor().getString(1);

        submitSearch(searchTerm);

        return false;
    }

    /**
     * A null term is ignored. Otherwise the term is trimmed. Only a non-empty term is sent to
     * analytics and stored in RECENT_SEARCHES. The keyboard is hidden, an open search is closed,
     * and onSearch is called even when the trimmed term is empty.
     */
    public final void submitSearch(String searchTerm) {
        if (searchTerm != null) {
            searchTerm = searchTerm.trim();
            if (!searchTerm.equals("")) {
                Bundle info = new Bundle();
                info.putString(FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
                FirebaseAnalytics.getInstance(getContext().getApplicationContext()).logEvent(FirebaseAnalytics.Event.SEARCH, info);
            }
            hideKeyboard(searchView);
            if (searchTerm.length() > 0) {
                //Store the search in the recent searches table
                SQLiteDatabase searchDB = RoadDatabase.getInstance(getContext()).getWritableDatabase();

                // The timestamp in epoch milliseconds is what runQuery sorts on. Under SQLite's
                // REPLACE, a row that clashes on a unique key is replaced instead of raising an
                // error.
                searchDB.beginTransaction();
                try {
                    ContentValues row = new ContentValues();
                    row.put("SEARCH_STRING", searchTerm);
                    row.put("SEARCH_TIMESTAMP", System.currentTimeMillis());

                    searchDB.replaceOrThrow("RECENT_SEARCHES", null, row);
                    searchDB.setTransactionSuccessful();
                } catch (Exception e) {
                    ErrorLogger.getInstance().logException(e);
                } finally {
                    // endTransaction commits only if setTransactionSuccessful was reached; after
                    // an exception the insert is rolled back.
                    searchDB.endTransaction();
                }
            }
            // collapseActionView runs the collapse listener, which copies the box text into query,
            // so query must be cleared after it. This also stops onPrepareOptionsMenu from
            // reopening the search.
            if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
                searchMenuItem.collapseActionView();
                searchViewExpanded = false;
                query = "";
            }
            optionListener.onSearch(NONE, searchTerm);

        }
    }

    /**
     * Clears focus and then asks the input method manager to hide the keyboard for the view's
     * window. Does nothing when the view is null or the fragment has no activity.
     */
    public final void hideKeyboard(View view) {
        if(view != null){
            view.clearFocus();
            Activity activity = getActivity();
            if (activity == null) return;
            InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboard != null) {
                keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}

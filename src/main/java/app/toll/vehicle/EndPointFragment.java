/*
 * Lists roads and their interchanges so the user can pick the end point of a toll calculation.
 * populateList takes a mixed list of RoadEntity and InterchangeEntity from RoadDatabase, turns
 * roads into section headers and interchanges into rows, colours the saved start and end
 * interchanges, and scrolls to one of them. Tapping an interchange stores its tollId under
 * TollCalcEndPoint in the default shared preferences and passes it to the host activity through
 * OnEndPointSelectedListener. While resumed, a receiver listens for START_LOAD and FINISH_LOAD
 * broadcasts.
 */
package app.toll.vehicle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;

import gov.ny.thruway.nysta.R;

import app.adapters.NoteEntry;
import app.adapters.NoteListAdapter;
import app.model.service.Entity;
import app.model.service.InterchangeEntity;
import app.model.service.RoadEntity;
import app.roads.data.RoadDatabase;
import app.util.ErrorLogger;
import ui.sections.SectionedAdapter;

import java.util.ArrayList;

public class EndPointFragment extends ListFragment {
    public static final int NONE = 0;

    //As hosting activity
    public OnEndPointSelectedListener endPointListener;

    //As basic list
    public ArrayList<Entity> items;
    /**
     * Default shared preferences, set in onCreate; read for TollCalcStartPoint and
     * TollCalcEndPoint and written with TollCalcEndPoint.
     */
    public SharedPreferences preferences;

    /**
     * A new instance is created in each onResume.
     */
    public LoadStatusReceiver loadReceiver;

    public EndPointFragment() {
        // Required empty public constructor
    }

    /**
     * As hosting activity
     */
    public interface OnEndPointSelectedListener {
        /**
         * Receives the tollId of the chosen interchange.
         */
        public void onEndPointSelected(String endPointID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreate, which has already set items and preferences.
        populateList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only an Activity context is cast; any other context leaves endPointListener null, and a
        // failed cast is rethrown naming the activity.
        if (context instanceof Activity){
            Activity activity = (Activity)context;
            try {
                endPointListener = (OnEndPointSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnEndPointSelectedListener");
            }
        }
    }

    /**
     * As basic list
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped position is used as an index into items, and only interchanges act; road
        // entries do nothing.
        if (items.get(position) instanceof InterchangeEntity) {
            String endPointID = ((InterchangeEntity) items.get(position)).tollId;

            // The choice is saved before the listener is told, so the value is in preferences for
            // the next populateList.
            SharedPreferences.Editor preferenceEditor = preferences.edit();
            preferenceEditor.putString("TollCalcEndPoint", endPointID);
            preferenceEditor.apply();

            endPointListener.onEndPointSelected(endPointID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so the first populateList builds the list.
        items = new ArrayList<Entity>();

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    public final void populateList() {
        // The list is built only once. If getRoadsWithInterchanges returns nothing, it is rebuilt on every
        // call.
        if (items.size() == 0) {
            // index counts roads and interchanges alike, so it follows the row order of the
            // sectioned list. For example, with items Road A, Exit 1, Exit 2, Road B, Exit 3, the
            // rows are header, Exit 1, Exit 2, header, Exit 3; a start point at Exit 3 with no end
            // point gives selectIndex 4.
            int selectIndex = 0;

            // An empty default means no point has been saved.
            String endPoint = preferences.getString("TollCalcEndPoint","");
            String startPoint = preferences.getString("TollCalcStartPoint", "");
            RoadDatabase database = RoadDatabase.getInstance(getContext());
            items = database.getRoadsWithInterchanges();

            ArrayList<NoteEntry> entries = new ArrayList<>();
            ArrayList<SectionedAdapter.Section> sections = new ArrayList<>();

            int index = 0;
            for (Entity entity: items) {
                if (entity instanceof RoadEntity) {
                    // The header goes before the next row added to entries, so each road heads the
                    // interchanges that follow it.
                    SectionedAdapter.Section section = new SectionedAdapter.Section(entries.size(),
                            ((RoadEntity) entity).roadName);

                    sections.add(section);
                } else if (entity instanceof InterchangeEntity) {
                    String entityID = ((InterchangeEntity) entity).tollId;
                    String exitName = ((InterchangeEntity) entity).title;
                    String exitNumber = ((InterchangeEntity) entity).exitId;
                    String title = "";
                    String subtitle = "";
                    // An interchange with an exit number shows "Exit n" with its name as the
                    // subtitle; otherwise its name is the title.
                    if (exitNumber != null && !exitNumber.trim().equals("")) {
                        title = "Exit " + exitNumber;
                        subtitle = exitName;
                    } else {
                        title = exitName;
                    }
                    // Holds the first position of the interchange in items, found by indexOf.
                    NoteEntry entry = new NoteEntry(title, subtitle, items.indexOf(entity));

                    entries.add(entry);
                    // The start interchange is disabled and coloured, and becomes the scroll
                    // target only when no end point is saved; the end interchange is coloured and
                    // always becomes the target. An id equal to both takes the start branch.
                    if (entityID.equals(startPoint)) {
                        entry.enabled = false;
                        if (endPoint.equals(""))
                            selectIndex = index;
                        entry.setColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.start_exit_select));
                    } else if (entityID.equals(endPoint)) {
                        selectIndex = index;
                        entry.setColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.end_exit_select));
                    }
                } else {
                    //Other entities are not counted
                    continue;
                }
                index++;
            }

            NoteListAdapter adapter = new NoteListAdapter(getContext(), entries);
            SectionedAdapter wrapper = new SectionedAdapter(getContext(), adapter, R.layout.list_section,
                    R.id.section_header_text);
            wrapper.setSections(sections.toArray(new SectionedAdapter.Section[0]));

            setListAdapter(wrapper);
            getListView();
            if (this.getListView() != null) {
                getListView();
                // Scrolls so the chosen row sits one section height below the top.
                this.getListView().setSelectionFromTop(selectIndex, (getResources().getDimensionPixelSize(R.dimen.section_height)));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_toll_calc_end_point, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the host is an AppCompatActivity; the activity title is kept, and the end point
        // label is used as the subtitle.
        AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
        androidx.appcompat.app.ActionBar actionBar = compatActivity.getSupportActionBar();
        if (actionBar != null) {
            String title = getActivity().getTitle().toString();
            String subtitle = getString(R.string.end_point);
            try {
                actionBar.setTitle(title);
                actionBar.setSubtitle(subtitle);
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            }
        }

        // The receiver is registered here and unregistered in onPause, so the two calls must stay
        // paired.
        loadReceiver = new LoadStatusReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("START_LOAD");
        filter.addAction("FINISH_LOAD");
        getActivity().registerReceiver(loadReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(loadReceiver);
    }

    public class LoadStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LOAD_STATUS defaults to 0 when the extra is absent.
            int loadStatus = intent.getIntExtra("LOAD_STATUS", 0);

            switch(loadStatus) {
                case 0:
                    break;
                case 1:
                    break;
            }
        }
    }
}

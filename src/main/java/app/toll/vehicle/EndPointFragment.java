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

import b.b.c.n;
import b.l.b.y0;
import b.s.j_2;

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

/**
 * Lists toll interchanges grouped under road headers. The host activity must implement
 * OnEndPointSelectedListener.
 */
public class EndPointFragment extends y0 {
    public static final int NONE = 0;

    //As hosting activity
    public OnEndPointSelectedListener endPointListener;

    //As basic list
    public ArrayList<Entity> items;
    public SharedPreferences preferences;

    public LoadStatusReceiver loadReceiver;

    public EndPointFragment() {
        // Required empty public constructor
    }

    /**
     * As hosting activity
     */
    public interface OnEndPointSelectedListener {
        public void onEndPointSelected(String endPointID);
    }

    @Override
    public void W(Bundle savedInstanceState) {
        super.W(savedInstanceState);

        populateList();
    }

    @Override
    public void Z(Context context) {
        super.Z(context);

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
    public void a1(ListView l, View v, int position, long id) {
        // Road header rows are ignored, so only an interchange can be picked. The choice is saved
        // before the host is told.
        if (items.get(position) instanceof InterchangeEntity) {
            String endPointID = ((InterchangeEntity) items.get(position)).id;

            SharedPreferences.Editor preferenceEditor = preferences.edit();
            preferenceEditor.putString("TollCalcEndPoint", endPointID);
            preferenceEditor.apply();

            endPointListener.onEndPointSelected(endPointID);
        }
    }

    @Override
    public void c0(Bundle savedInstanceState) {
        super.c0(savedInstanceState);
        items = new ArrayList<Entity>();

        preferences = j_2.a(w());
    }

    public final void populateList() {
        // The list is built only once. If getTollEntities returns nothing, it is rebuilt on every
        // call.
        if (items.size() == 0) {
            int selectIndex = 0;

            String endPoint = preferences.getString("TollCalcEndPoint","");
            String startPoint = preferences.getString("TollCalcStartPoint", "");
            RoadDatabase database = RoadDatabase.getInstance(w());
            items = database.getTollEntities();

            ArrayList<NoteEntry> entries = new ArrayList<>();
            ArrayList<SectionedAdapter.Section> sections = new ArrayList<>();

            // The index counts road headers and interchanges but skips other entities, so it
            // matches the row position in the sectioned list. For road, exit, exit, road, exit,
            // the last exit gets index 4.
            int index = 0;
            for (Entity entity: items) {
                if (entity instanceof RoadEntity) {
                    // A header's position is the number of interchange entries added so far, which
                    // puts it just before the next entry.
                    SectionedAdapter.Section section = new SectionedAdapter.Section(entries.size(),
                            ((RoadEntity) entity).name);

                    sections.add(section);
                } else if (entity instanceof InterchangeEntity) {
                    String entityID = ((InterchangeEntity) entity).id;
                    String exitName = ((InterchangeEntity) entity).exitName;
                    String exitNumber = ((InterchangeEntity) entity).exitNumber;
                    String title = "";
                    String subtitle = "";
                    // With a blank exit number, the exit name becomes the title and the subtitle
                    // stays empty.
                    if (exitNumber != null && !exitNumber.trim().equals("")) {
                        title = "Exit " + exitNumber;
                        subtitle = exitName;
                    } else {
                        title = exitName;
                    }
                    NoteEntry entry = new NoteEntry(title, subtitle, items.indexOf(entity));

                    entries.add(entry);
                    // The start point is disabled, so it can't also be chosen as the end. It
                    // becomes the scroll target only when no end point is saved. If start and end
                    // match, this branch wins.
                    if (entityID.equals(startPoint)) {
                        entry.enabled = false;
                        if (endPoint.equals(""))
                            selectIndex = index;
                        entry.setColor(b.h.c.a_2.b(w(), R.color.start_exit_select));
                    } else if (entityID.equals(endPoint)) {
                        selectIndex = index;
                        entry.setColor(b.h.c.a_2.b(w(), R.color.end_exit_select));
                    }
                } else {
                    //Other entities are not counted
                    continue;
                }
                index++;
            }

            NoteListAdapter adapter = new NoteListAdapter(w(), entries);
            SectionedAdapter wrapper = new SectionedAdapter(w(), adapter, R.layout.list_section,
                    R.id.section_header_text);
            wrapper.setSections(sections.toArray(new SectionedAdapter.Section[0]));

            b1(wrapper);
            Z0();
            if (this.k0 != null) {
                Z0();
                // The selected row is scrolled to sit one section-header height below the top.
                this.k0.setSelectionFromTop(selectIndex, (L().getDimensionPixelSize(R.dimen.section_height)));
            }
        }
    }

    @Override
    public View g0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_toll_calc_end_point, container, false);
    }

    @Override
    public void w0() {
        super.w0();

        n compatActivity = (n) r();
        b.b.c.a_2 actionBar = compatActivity.M();
        if (actionBar != null) {
            String title = r().getTitle().toString();
            String subtitle = P(R.string.end_point);
            // A failure setting the title is logged rather than thrown.
            try {
                actionBar.x(title);
                actionBar.w(subtitle);
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            }
        }

        // The receiver is registered here and unregistered in r0, so the two calls must stay
        // paired.
        loadReceiver = new LoadStatusReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("START_LOAD");
        filter.addAction("FINISH_LOAD");
        r().registerReceiver(loadReceiver, filter);
    }

    @Override
    public void r0() {
        super.r0();
        r().unregisterReceiver(loadReceiver);
    }

    public class LoadStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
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

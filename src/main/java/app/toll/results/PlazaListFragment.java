/*
 * Shows the service plazas of a trip in a RecyclerView and passes the name of a tapped plaza to
 * the host activity. The plazas come from the TripParameters stored under the "TripPar" argument.
 * onAttach binds the host as the listener and onCreate reads the plaza list. onCreateView then
 * wires a ServiceAreaAdapter that reports taps back through onItemClick. An empty view is shown or
 * hidden according to the adapter's item count.
 */
package app.toll.results;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import app.camera.ui.TripParameters;
import app.adapters.ServiceAreaAdapter;
import app.model.service.ServicePlaza;

import java.util.List;

public class PlazaListFragment extends Fragment implements ServiceAreaAdapter.ItemClickListener{

    public TripParameters tripParams;
    public List<ServicePlaza> plazas;

    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView.Adapter adapter;

    /**
     * Set in onAttach when the host context is an Activity, and used directly by onItemClick.
     */
    public PlazaSelectedListener listener;
    @Override
	public void onAttach(Context context){
		super.onAttach(context);

		if(context instanceof Activity){
			try{
				listener = (PlazaSelectedListener)context;
			} catch (ClassCastException cce){
				// The cast failure is rethrown with the host's name, so a host that does not
				// implement the listener fails at attach time, not on the first tap.
				throw new ClassCastException(context.toString() + " must implement OnPlazaSelectedListener");
			}
		}
	}

    @Override
    public void onItemClick(String plazaName){
        listener.onPlazaSelected(plazaName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // getArguments() must return a bundle, so the fragment has to be created with arguments; a
        // missing "TripPar" only leaves plazas null.
        tripParams = getArguments().getParcelable("TripPar");

        if(tripParams != null){
            plazas = tripParams.plazas;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                    ViewGroup container,
                    Bundle savedInstanceState){
        View rootView = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_toll_calc_results_plazas, container, false);

        recyclerView = (RecyclerView)rootView.findViewById(gov.ny.thruway.nysta.R.id.recycler_view);
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // full relayout on item updates.
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Glide.with(this) ties image loading to this fragment's lifecycle, and passing this as
        // the listener routes item taps to onItemClick.
        adapter = new ServiceAreaAdapter(Glide.with(this), plazas, this);
        recyclerView.setAdapter(adapter);

        try {
            // empty_view is shown when getItemCount() returns 0 and hidden otherwise. A failure is logged and
            // leaves the view as inflated.
            if(adapter.getItemCount() == 0){
                rootView.findViewById(gov.ny.thruway.nysta.R.id.empty_view).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(gov.ny.thruway.nysta.R.id.empty_view).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            app.util.ErrorLogger.getInstance().logException(e);
        }


        return rootView;
    }

    /**
     * Implemented by the hosting activity to receive the name of the plaza the user tapped.
     */
    public interface PlazaSelectedListener{
        public void onPlazaSelected(String plazaName);
    }

}

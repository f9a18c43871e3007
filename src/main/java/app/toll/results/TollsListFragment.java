/*
 * Lists the toll at each interchange of a trip, with a footer row of trip totals. All values come
 * from the TripParameters stored under the "TripPar" argument. onCreate copies the three totals
 * and the toll points into fields. onCreateView attaches a TollAdapter and fills it with one
 * currency-formatted row per toll point. onViewCreated then builds a footer whose columns match
 * the rows and appends it to the list view, so it runs after the adapter is set.
 */
package app.toll.results;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import app.camera.ui.TripParameters;
import app.adapters.TollAdapter;
import app.adapters.TollRow;
import app.model.service.TollPoint;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TollsListFragment extends ListFragment{
	/**
	 * Trip totals for the three amount columns; they stay 0.0 when "TripPar" is absent, so the
	 * footer then shows zero amounts.
	 */
	public double nyEzpassTolls, oosEzpassTolls, tbmTolls;
	public List<TollPoint> tollItems;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		TripParameters params = getArguments().getParcelable("TripPar");

		if(params != null) {
			nyEzpassTolls = params.nyEzpassTolls;
			oosEzpassTolls = params.oosEzpassTolls;
			tbmTolls = params.tbmTolls;
			tollItems = params.tollPoints;
		}


	}

	@Override
	public View onCreateView(LayoutInflater inflater,
					ViewGroup container,
					Bundle savedInstanceState)
	{
		// The list starts empty and rows are added through the adapter after setListAdapter, so
		// the adapter is already attached when it is filled.
		ArrayList<TollRow> tollRows = new ArrayList<>();

      	// Create the adapter to convert the array to views
		TollAdapter adapter = new TollAdapter(getContext(), tollRows);
        // ListFragment looks for a list view with the id android.R.id.list in this layout;
        // setListAdapter and getListView depend on the layout providing it.
        View rootView = inflater.inflate(gov.ny.thruway.nysta.R.layout.fragment_toll_calc_results_tolls, container, false);


        // Called here, before the view is returned, so the adapter is held by the fragment and
        // bound to the list once the view is created.
        setListAdapter(adapter);

		// Relies on onCreate having found "TripPar". Otherwise tollItems is null here.
		for (TollPoint tollItem : tollItems) {
			// The amount columns come from nyEzpassToll, oosEzpassToll and tbmToll, in that order. Each
			// is formatted as currency in the default locale.
			adapter.add(new TollRow(tollItem.interchangeName,
					NumberFormat.getCurrencyInstance().format(tollItem.nyEzpassToll),
					NumberFormat.getCurrencyInstance().format(tollItem.oosEzpassToll),
					NumberFormat.getCurrencyInstance().format(tollItem.tbmToll)));
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		View footerView = getActivity().getLayoutInflater().inflate(
				gov.ny.thruway.nysta.R.layout.toll_list_footer, null);

		TextView textInterchange =
				(TextView)footerView.findViewById(gov.ny.thruway.nysta.R.id.text_interchange);
		// The footer reuses the row column ids; the label column holds the total-tolls string
		// instead of an interchange name.
		textInterchange.setText(gov.ny.thruway.nysta.R.string.toll_calc_total_tolls);

		TextView textTollTBM =
				(TextView)footerView.findViewById(gov.ny.thruway.nysta.R.id.text_tbm_tolls);
		// Totals use the same default-locale currency format as the rows, so the footer lines up
		// in style with the columns above it.
		textTollTBM.setText(
				NumberFormat.getCurrencyInstance().format(tbmTolls));

		TextView textTollNYEZPass =
				(TextView)footerView.findViewById(gov.ny.thruway.nysta.R.id.text_ny_ezpass_tolls);
		textTollNYEZPass.setText(
				NumberFormat.getCurrencyInstance().format(nyEzpassTolls));

		TextView textTollOOSEZPass =
				(TextView)footerView.findViewById(gov.ny.thruway.nysta.R.id.text_oos_ezpass_tolls);
		textTollOOSEZPass.setText(
				NumberFormat.getCurrencyInstance().format(oosEzpassTolls));

		getListView();

		// The footer is added in onViewCreated because getListView only works once onCreateView
		// has returned the layout.
		getListView().addFooterView(footerView);
	}
}
